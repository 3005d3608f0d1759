/*
 * Posts a new nickname, profile or avatar to the backend and routes the reply to the matching
 * success or failure callback of the attached view. All three go through update, which builds the
 * POST and turns the outcome of send into exactly one of the two callbacks.
 */
package com.app.micai.tianwen.presenter;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.contract.EditUserInfoView;
import com.app.micai.tianwen.entity.ReviseUserInfoEntity;

import java.io.File;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserInfoPresenter extends BasePresenter<EditUserInfoView> {

    public void updateNickname(String nickname) {
        // The method references capture the current view at this point, so attachView must come
        // first; a null view throws NullPointerException here.
        update("user/nickname", new FormBody.Builder().add("userName", nickname).build(),
                view::onNicknameUpdateSuccess, view::onNicknameUpdateFailed);
    }

    public void updateProfile(String profile) {
        update("user/profile", new FormBody.Builder().add("profile", profile).build(),
                view::onProfileUpdateSuccess, view::onProfileUpdateFailed);
    }

    public void updateAvatar(String path) {
        File file = new File(path);
        // A single multipart part named "file" that carries the file's own name; OkHttp reads the
        // file when it writes the request, so a missing file shows up as a failed request.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        update("user/avatar", body, view::onAvatarUpdateSuccess, view::onAvatarUpdateFailed);
    }

    private void update(String path, RequestBody body, Consumer<ReviseUserInfoEntity> success, Consumer<String> failed) {
        Request request = new Request.Builder().url(AppConstants.BASE_URL + path).post(body).build();
        send(request, ReviseUserInfoEntity.class, (entity, msg) -> {
            // send passes null for every failure, so a non-null entity here always has code 0.
            if (entity != null) {
                success.accept(entity);
            } else {
                failed.accept(msg);
            }
        });
    }
}
