/*
 * Sets bitmaps on image views, either decoded at once from a local file or downloaded on a new
 * thread per call through one shared OkHttp client.
 */
package app.core.base.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageLoader {
    /**
     * One client for every download, so all images share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void loadPath(ImageView imageView, String path) {
        // Decodes on the calling thread; an unreadable path decodes to null, which clears the
        // view.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /**
     * Downloads off the main thread; the view gets the bitmap on its own thread. A failed
     * download leaves the view as it was.
     */
    public static void loadUrl(String url, ImageView imageView) {
        new Thread(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // Thrown so that a non-2xx reply takes the same logging path as a network or
                    // decode failure.
                    throw new IllegalStateException("HTTP " + response.code());
                }
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.e("ImageLoader", "Failed to load " + url, e);
            }
        }).start();
    }
}
