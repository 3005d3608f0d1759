package com.app.micai.tianwen.presenter;

import android.os.Handler;
import android.os.Looper;

import com.app.micai.tianwen.entity.BaseEntity;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BasePresenter<V> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Gets the parsed reply, or null and the failure message.
     */
    public interface Result<T> {
        void done(T entity, String msg);
    }

    /**
     * Sends the request off the main thread. A reply with code 0 reaches the result as it is,
     * anything else (no connection, no JSON, another code) as null with its message; both on the
     * main thread.
     */
    protected <T extends BaseEntity> void send(Request request, Class<T> type, Result<T> result) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> result.done(null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T entity = null;
                String msg;
                try (Response r = response) {
                    entity = new Gson().fromJson(r.body().string(), type);
                    msg = entity == null ? "HTTP " + r.code() : entity.msg;
                } catch (Exception e) {
                    msg = "HTTP " + response.code();
                }
                T reply = entity != null && entity.code == 0 ? entity : null;
                String failure = msg;
                MAIN.post(() -> result.done(reply, failure));
            }
        });
    }
}
