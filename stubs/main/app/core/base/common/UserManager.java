// Stand-in for the sign-in service's front: it is not rebuilt, so nobody is logged in unless a
// test sets it, and toLogin only tells the user to log in.
package app.core.base.common;

import android.app.Activity;
import android.widget.Toast;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private boolean loggedIn;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** For tests only. */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void toLogin(Activity activity) {
        Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
    }
}
