/*
 * Feeds photos to the star-recognition screen as a camera result and checks what it reports from
 * AstrometryServer. A StarField image of Orion is solved to coordinates near its centre, a blank
 * frame fails, and a stopped server gives an error message. analyse() is the shared path: it opens
 * the screen, delivers the bitmap as the "data" extra of a request-code-1 result, and waits until
 * the loading layer hides. The stopped-server test restarts the server on the same port so later
 * tests still reach the URL in the system property.
 */
package com.app.micai.tianwen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.micai.tianwen.R;
import com.app.micai.tianwen.Servers;
import com.app.micai.tianwen.StarField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import standin.AstrometryServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecoStarsActivityTest {

    private static PhotoRecoStarsActivity analyse(Bitmap photo) {
        // Only called so that Servers' static block runs before the activity is set up; the URL
        // itself is unused.
        Servers.BACKEND.url();
        PhotoRecoStarsActivity activity = Robolectric.setupActivity(PhotoRecoStarsActivity.class);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The placeholder hides as soon as the photo arrives, before any result.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_placeholder).getVisibility());
        View loading = activity.findViewById(R.id.layout_loading);
        // The loading layer hides whether the analysis succeeded or failed.
        Servers.waitFor(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cameraPhotoIsSolvedAndAnnotated() {
        // The field is 40° across 800 px, which is 20 px per degree or 180 arcsec per pixel at the
        // centre. Gnomonic stretching towards the edges makes the fitted scale a little smaller,
        // hence the 17x range below.
        Bitmap photo = Bitmap.createBitmap(StarField.draw(800, 600, 83.78, -0.015, 40), 800, 600, Bitmap.Config.ARGB_8888);
        PhotoRecoStarsActivity activity = analyse(photo);
        assertEquals("分析完成！", text(activity, R.id.tv_status));
        // The centre RA 83.78° is 5h 35m 07.2s and Dec -0.015° is -00° 00' 54". The regexes allow
        // for the solver's error. The actual text is the failure message.
        assertTrue(text(activity, R.id.tv_coordinates), text(activity, R.id.tv_coordinates)
                .matches("RA 05h 35m 0\\d\\.\\ds, DEC -00° 0[0-2]' \\d\\d\\.\\d\""));
        assertTrue(text(activity, R.id.tv_orientation), text(activity, R.id.tv_orientation)
                .matches("方向: (359\\.\\d\\d|0\\.\\d\\d)°\n像素比例: 17\\d\\.\\d\\d arcsec/pixel"));
        // The half-diagonal of a 40° × 30° field is about sqrt(20² + 15²) = 25°, so the radius
        // should read 2x.xx°.
        assertTrue(text(activity, R.id.tv_parity).matches("奇偶性: 1\\.0\n半径: 2\\d\\.\\d\\d°"));
        ImageView chart = activity.findViewById(R.id.iv_star_chart);
        // The chart is done once its bitmap is no longer the photo that was passed in.
        Servers.waitFor(() -> ((BitmapDrawable) chart.getDrawable()).getBitmap() != photo);
    }

    @Test
    public void stoppedApiShowsTheError() throws Exception {
        int port = URI.create(Servers.ASTROMETRY.url()).getPort();
        Servers.ASTROMETRY.stop();
        try {
            PhotoRecoStarsActivity activity = analyse(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            // The error comes from the connection, not from the image, so a tiny 8 × 8 bitmap is
            // enough.
            assertTrue(text(activity, R.id.tv_status).startsWith("错误: "));
        } finally {
            // Restarting on the saved port keeps the URL already in tianwen.astrometry_url valid
            // for later tests.
            AstrometryServer.start(port);
        }
    }

    @Test
    public void blankPhotoFailsAndAnalyseWithoutPhotoOpensTheGallery() {
        // An all-zero 800 × 600 frame has no stars, so the solver gives up.
        PhotoRecoStarsActivity activity = analyse(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        assertEquals("分析失败或超时", text(activity, R.id.tv_status));

        PhotoRecoStarsActivity fresh = Robolectric.setupActivity(PhotoRecoStarsActivity.class);
        // With no photo loaded, the analyse button opens the gallery instead.
        fresh.findViewById(R.id.btn_analyze).performClick();
        Intent pick = shadowOf(fresh).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    }
}
