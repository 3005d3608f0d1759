/*
 * Robolectric test shadow for MediaStore.Images.Media. It replaces the insertImage overload that
 * takes a path with one that decodes the file through BitmapFactory and passes the bitmap to the
 * overload that takes a Bitmap.
 */
package com.app.micai.tianwen;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's native graphics can't decode the file descriptor that
 * MediaStore.Images.Media.insertImage(resolver, path, ...) opens; this decodes the path itself
 * and inserts the bitmap as the framework does, failing as it does on a null or unreadable path.
 */
@Implements(MediaStore.Images.Media.class)
public class GalleryShadow {

    @Implementation
    protected static String insertImage(ContentResolver resolver, String path, String name, String description) throws FileNotFoundException {
        // new File(path) throws NullPointerException on a null path, before any decoding.
        Bitmap source = BitmapFactory.decodeFile(new File(path).getPath());
        if (source == null) {
            throw new FileNotFoundException(path);
        }
        // Returns that overload's result, the new image's URI string or null.
        return MediaStore.Images.Media.insertImage(resolver, source, name, description);
    }
}
