/*
 * Holds the backend's base URL, which every request path is appended to, and the intent key that
 * carries a cropped image's path.
 */
package com.app.micai.tianwen.constant;

public final class AppConstants {
    /**
     * The app's backend; no public host is known, so the default is the stand-in's address. The
     * system property points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("tianwen.base_url", "http://127.0.0.1:8765/");

    /**
     * Keys for extras passed between screens in intents.
     */
    public static final class IntentKey {
        public static final String CROP_IMAGE_PATH = "crop_image_path";
    }
}
