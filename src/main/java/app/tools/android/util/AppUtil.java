package app.tools.android.util;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

public final class AppUtil {

    public static boolean isAppInstalled(String packageName) {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
