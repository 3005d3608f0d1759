/*
 * Holds one BackendServer and one AstrometryServer for the whole JVM and publishes their URLs as
 * the system properties tianwen.base_url and tianwen.astrometry_url. Tests reach the servers' data
 * through the two static fields. The class also offers three shared helpers: one writes photo
 * files into the app cache, one pumps the main looper until a condition holds, and one reads the
 * latest toast whether it has a custom view or not. Any test that changes server state must
 * restore it, since every test sees the same two instances.
 */
package com.app.micai.tianwen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AstrometryServer;
import standin.BackendServer;

/**
 * Starts the stand-in servers once and points the app at them; must be touched before the app's
 * constants are.
 */
public final class Servers {
    public static final BackendServer BACKEND;
    public static final AstrometryServer ASTROMETRY;

    static {
        try {
            BACKEND = BackendServer.start(0);
            ASTROMETRY = AstrometryServer.start(0);
        } catch (Exception e) {
            // If either start fails, class initialisation fails, and every later use of Servers in
            // the JVM gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        // The properties are only set after both servers have started, so a reader never sees a
        // URL without a server behind it.
        System.setProperty("tianwen.base_url", BACKEND.url());
        System.setProperty("tianwen.astrometry_url", ASTROMETRY.url());
    }

    /**
     * Writes a blank JPEG photo of that size into the app's cache.
     */
    public static File photo(String name, int width, int height) throws IOException {
        // The same name overwrites the previous file, because FileOutputStream truncates it. Tests
        // that call open() twice reuse one path this way.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A freshly created bitmap has every pixel zero, so the image has no content. Quality
            // 90 only affects the compressed size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /**
     * Runs the main looper until the condition holds; fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper by 20 ms and runs whatever became due. The
            // real sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ignored.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so a condition that becomes true right at the
        // deadline still passes. Otherwise the test fails here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The latest toast's text: the utility library shows it in its own toast view.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast at all this returns the shadow's text, which is null when nothing was
        // shown. Tests use that null to assert that no toast appeared.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A custom toast view is expected to contain a TextView with android.R.id.message. Any
        // other layout would throw here.
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
