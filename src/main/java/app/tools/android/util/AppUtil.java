/*
 * Asks the package manager whether a given package is installed on this device.
 */
package app.tools.android.util;

import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

public final class AppUtil {

    public static boolean isAppInstalled(String packageName) {
        try {
            // A lookup that finds no such package throws NameNotFoundException, which becomes
            // false; flags 0 asks for no extra details.
            Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
