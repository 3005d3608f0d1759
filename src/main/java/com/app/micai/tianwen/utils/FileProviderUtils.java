/*
 * Builds the FileProvider authority from the app's package name.
 */
package com.app.micai.tianwen.utils;

import com.app.micai.tianwen.TianwenApp;

public final class FileProviderUtils {

    /**
     * The authority of the manifest's FileProvider.
     */
    public static String getAuthority() {
        // Example: package "a.b" gives "a.b.fileprovider"; TianwenApp must already be created.
        return TianwenApp.getInstance().getPackageName() + ".fileprovider";
    }
}
