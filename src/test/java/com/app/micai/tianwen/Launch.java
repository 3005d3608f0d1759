/*
 * Opens one app screen in Robolectric and dumps what it shows. open() first writes a 400 × 300
 * JPEG and passes it to the screen as the intent's data uri and as path and name extras. It then
 * lets the main looper run for about three seconds and prints the activity's name, its visible
 * view tree and the latest toast. print() walks the decor view depth-first and indents each level
 * by two spaces.
 */
package com.app.micai.tianwen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (left out of the test run): opens the screen named by -Dscreen (default: the
 * launcher, PhotoRecoStarsActivity) against the stand-in servers, with a photo for the screens
 * that take one, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void open() throws Exception {
        // This call comes first so that Servers' static block has set the server URL properties
        // before the screen class is loaded below.
        File photo = Servers.photo("photo.jpg", 400, 300);
        // Only the simple class name is read from the property. For example,
        // -Dscreen=ExchangeCenterActivity opens
        // com.app.micai.tianwen.ui.activity.ExchangeCenterActivity.
        String screen = "com.app.micai.tianwen.ui.activity." + System.getProperty("screen", "PhotoRecoStarsActivity");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo)).putExtra("photo_taken_path", photo.getPath())
                .putExtra("photo_taken_file_name", "photo.jpg");
        // A wrong name fails here with ClassNotFoundException, and a class that is not an Activity
        // fails with ClassCastException. setup() takes the activity through create, start and
        // resume.
        Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition only turns true once three seconds have passed. Until then waitFor keeps
        // pumping the looper and sleeping in 20 ms steps so replies can arrive, and its final
        // assert then passes.
        Servers.waitFor(() -> System.currentTimeMillis() > end);
        // " (closed)" marks a screen that already called finish() during setup or while waiting.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView(), "");
        System.out.println("toast: " + Servers.toast());
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids, whose top byte is 0x7f, get a name. Views with no id (-1 >>> 24
        // is 255) and framework ids print none, which avoids a lookup failure.
        String line = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += " [image]";
        }
        // A view with no name, text or image prints no line, but its children are still printed
        // one level deeper.
        if (!line.isEmpty()) {
            System.out.println(indent + line.trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
