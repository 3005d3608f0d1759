// Stand-in for the analytics service: events are logged, not sent.
package app.sdk;

import android.util.Log;

public final class AnalyticsEvents {

    public static void trackPhotoTakenClick(String target) {
        Log.i("AnalyticsEvents", "photo_taken_click " + target);
    }
}
