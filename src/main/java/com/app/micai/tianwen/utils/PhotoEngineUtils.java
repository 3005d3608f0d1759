/*
 * Hands out a single ImageEngine, created once and shared by every caller.
 */
package com.app.micai.tianwen.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

public final class PhotoEngineUtils {
    private static final ImageEngine ENGINE = new ImageEngine() {
    };

    public static ImageEngine getImageEngine() {
        return ENGINE;
    }
}
