/*
 * Loads an avatar URL into a view through ImageLoader and skips the download when the URL is null
 * or empty.
 */
package com.app.micai.tianwen.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import app.core.base.common.util.ImageLoader;

public final class ImageLoadUtils {

    /**
     * Without an avatar URL the view keeps the placeholder that its layout gives.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadUrl(url, imageView);
        }
    }
}
