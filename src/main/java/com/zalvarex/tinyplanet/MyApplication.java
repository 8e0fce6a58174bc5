package com.zalvarex.tinyplanet;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holds the bitmap handed from screen to screen and the Uri of the last saved picture.
 */
public class MyApplication extends Application {
    private static Bitmap bitmap;
    private static Uri imageUri;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap b) {
        bitmap = b;
    }

    public static void clearBitmap() {
        bitmap = null;
    }

    public static void setImageUri(Uri uri) {
        imageUri = uri;
    }
}
