package com.app.micai.tianwen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("tianwen.base_url", BACKEND.url());
        System.setProperty("tianwen.astrometry_url", ASTROMETRY.url());
    }

    /**
     * Runs the main looper until the condition holds; fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
