// Stand-in for the photo picker library's builder, under the names the app calls. Its own album
// and camera screens are not rebuilt: it starts the system's picker or camera, and the result
// comes back to the caller's onActivityResult with the request code.
package f.m.a;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.engine.ImageEngine;

public final class c_2 {
    private final Activity activity;
    private final Intent intent;

    private c_2(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public static c_2 m(Activity activity) {
        return new c_2(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
    }

    public static c_2 h(Activity activity, boolean showAlbum, ImageEngine engine) {
        return new c_2(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public c_2 v(String authority) {
        intent.putExtra("authority", authority);
        return this;
    }

    public c_2 u(int count) {
        intent.putExtra("count", count);
        return this;
    }

    public c_2 C(boolean puzzle) {
        return this;
    }

    public c_2 t(boolean gif) {
        return this;
    }

    /** Starts the picker for a result under the request code. */
    public void K(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
