package com.app.micai.tianwen;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's native graphics can't decode the file descriptor that
 * MediaStore.Images.Media.insertImage(resolver, path, ...) opens; this decodes the path itself
 * and inserts the bitmap as the framework does.
 */
@Implements(MediaStore.Images.Media.class)
public class GalleryShadow {

    @Implementation
    protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
        return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(path), name, description);
    }
}
