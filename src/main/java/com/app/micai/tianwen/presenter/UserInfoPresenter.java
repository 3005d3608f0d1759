package com.app.micai.tianwen.presenter;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.contract.EditUserInfoView;
import com.app.micai.tianwen.entity.ReviseUserInfoEntity;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserInfoPresenter extends BasePresenter<EditUserInfoView> {

    public void updateNickname(String nickname) {
        send(post("user/nickname", new FormBody.Builder().add("userName", nickname).build()),
                ReviseUserInfoEntity.class, (entity, msg) -> {
                    if (entity != null) {
                        view.onNicknameUpdateSuccess(entity);
                    } else {
                        view.onNicknameUpdateFailed(msg);
                    }
                });
    }

    public void updateProfile(String profile) {
        send(post("user/profile", new FormBody.Builder().add("profile", profile).build()),
                ReviseUserInfoEntity.class, (entity, msg) -> {
                    if (entity != null) {
                        view.onProfileUpdateSuccess(entity);
                    } else {
                        view.onProfileUpdateFailed(msg);
                    }
                });
    }

    public void updateAvatar(String path) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        send(post("user/avatar", body), ReviseUserInfoEntity.class, (entity, msg) -> {
            if (entity != null) {
                view.onAvatarUpdateSuccess(entity);
            } else {
                view.onAvatarUpdateFailed(msg);
            }
        });
    }

    private static Request post(String path, RequestBody body) {
        return new Request.Builder().url(AppConstants.BASE_URL + path).post(body).build();
    }
}
