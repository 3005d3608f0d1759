// Stand-in for the utility library's size helper, under the name the app calls.
package f.b.a.c;

import android.content.res.Resources;

public final class f1 {

    /** dp to px. */
    public static int b(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
