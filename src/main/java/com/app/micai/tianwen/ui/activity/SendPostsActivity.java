/*
 * Posts text together with one photo. initData reads the photo's path from the starting intent and
 * shows the photo. The send button trims the typed text, uploads text and photo as one multipart
 * form on a new thread, reports the result on the UI thread and closes the screen on success.
 */
package com.app.micai.tianwen.ui.activity;

import android.view.View;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.databinding.ActivitySendPostsBinding;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

import app.core.base.common.util.ImageLoader;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发帖: the photo of "photo_taken_path" with the text typed here.
 */
public class SendPostsActivity extends BaseActivity {
    private ActivitySendPostsBinding binding;
    private String photoPath;

    @Override
    public View createContentView() {
        binding = ActivitySendPostsBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // Null when the starting intent has no such extra.
        photoPath = getIntent().getStringExtra("photo_taken_path");
        ImageLoader.loadPath(binding.ivPhoto, photoPath);
    }

    @Override
    public void initListeners() {
        // The text is trimmed, so text of only spaces goes out as an empty part.
        binding.btnSend.setOnClickListener(v -> send(binding.etContent.getText().toString().trim()));
    }

    private void send(String content) {
        showLoading();
        File photo = new File(photoPath);
        // The photo file is read when OkHttp writes the request on the worker thread, not here.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content)
                .addFormDataPart("file", photo.getName(), RequestBody.create(photo, MediaType.parse("image/jpeg")))
                .build();
        Request request = new Request.Builder().url(AppConstants.BASE_URL + "posts").post(body).build();
        new Thread(() -> {
            boolean sent;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // Success requires a JSON reply with code 0; a reply without code, a body that is
                // not JSON, or a network error all count as failure.
                sent = new JSONObject(response.body().string()).getInt("code") == 0;
            } catch (Exception e) {
                sent = false;
            }
            // A final copy, so the UI lambda can capture it.
            boolean done = sent;
            runOnUiThread(() -> {
                hideLoading();
                ToastUtils.showLong(done ? "发布成功" : "发布失败");
                // On failure the screen stays open with its text and photo.
                if (done) {
                    finish();
                }
            });
        }).start();
    }
}
