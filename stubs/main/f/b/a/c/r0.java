// Stand-in for the utility library's permission check, under the name the app calls.
package f.b.a.c;

import android.Manifest;
import android.app.ActivityThread;
import android.content.pm.PackageManager;

public final class r0 {

    /** Whether every permission is granted; "STORAGE" is reading and writing external storage. */
    public static boolean z(String... permissions) {
        for (String permission : permissions) {
            if ("STORAGE".equals(permission)) {
                if (!z(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            } else if (ActivityThread.currentApplication().checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
