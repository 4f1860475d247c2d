/*
 * Converts bitmaps to JPEG bytes and renders any drawable to a bitmap.
 */
package com.belsato.own.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for uploads and notifications.
 */
public final class ImageBox {

    /** The bitmap as JPEG bytes; recycle frees the bitmap afterwards. */
    public static byte[] bitmapToByte(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the largest JPEG setting; the whole image is held in memory before it is
        // returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        // The bytes were already copied into the stream before any recycle, so returning them
        // after recycling is valid.
        return out.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap object, so passing the result to bitmapToByte
        // with recycle set also frees the drawable's image.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of zero or
        // less. The floor of 1 turns such a drawable into a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
