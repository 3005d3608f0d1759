// Stand-in for the utility library's soft keyboard helpers, under the member names the app calls.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /** Shows the soft keyboard for the view. */
    public static void s(View view) {
        manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard of the view's window. */
    public static void k(View view) {
        manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the soft keyboard of the activity. */
    public static void j(Activity activity) {
        k(activity.getWindow().getDecorView());
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
