/*
 * Base of the presenters. It holds the attached view and sends each request through one shared
 * OkHttp client, parses the reply with Gson into a BaseEntity subclass and hands the outcome to a
 * Result on the main thread. Subclasses turn that outcome into view calls, so attachView must come
 * before any request.
 */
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
    /**
     * Results are posted to the main looper so that callbacks can update views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public interface Result<T> {
        void done(T entity, String msg);
    }

    /**
     * Sends the request off the main thread. On the main thread, a reply with code 0 reaches the
     * result as it is; anything else (no connection, no JSON, another code) as null and a message.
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
                try (Response r = response) {
                    // Any parse problem, such as a body that is not JSON, leaves entity null; the
                    // try closes the response either way.
                    entity = new Gson().fromJson(r.body().string(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, so the lambda can capture it.
                T reply = entity;
                // Example: HTTP 500 with a plain-text body gives null and "HTTP 500"; a parsed
                // reply with code 3 gives null and that reply's msg.
                MAIN.post(() -> result.done(reply != null && reply.code == 0 ? reply : null,
                        reply != null ? reply.msg : "HTTP " + response.code()));
            }
        });
    }
}
