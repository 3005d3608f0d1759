/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null until
 * then.
 */
package com.app.micai.tianwen;

import android.app.Application;

public class TianwenApp extends Application {
    private static TianwenApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TianwenApp getInstance() {
        return instance;
    }
}
