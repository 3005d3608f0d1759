/*
 * Deletes one file by path and reports whether it worked; a missing file gives false without
 * throwing.
 */
package app.tools.android.util;

import java.io.File;

public final class FileUtil {

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
