/*
 * Turns drawables into bitmaps, and bitmaps into small JPEG thumbnails for sharing.
 * drawableToBitmap either reuses the drawable's own bitmap or renders it onto a new ARGB_8888
 * canvas. toThumbData scales the longest side down to THUMB_SIZE and repeats JPEG compression at
 * falling quality until the bytes fit THUMB_MAX_BYTES.
 */
package com.alronor.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class BitmapUtils {

    /** Share thumbnails must stay under 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * The longest side, in pixels, that a thumbnail may have.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The drawable as a bitmap: its own bitmap for a BitmapDrawable, else drawn at its intrinsic
     * size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a natural size, such as plain colors, report -1; clamping to 1 keeps
        // createBitmap from being given a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Thumbnail bytes of the bitmap (kept as is).
     */
    public static byte[] toThumbData(Bitmap bitmap) {
        return toThumbData(bitmap, false);
    }

    /**
     * Scales the bitmap to fit THUMB_SIZE and compresses it as JPEG, lowering the quality until
     * it fits THUMB_MAX_BYTES.
     * @param recycle true to recycle the given bitmap afterwards.
     */
    public static byte[] toThumbData(Bitmap bitmap, boolean recycle) {
        // The scale never exceeds 1, so small images are not enlarged; a 600x300 bitmap gets 150 /
        // 600 = 0.25 and becomes 150x75.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 90;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality steps down from 90 through 80, 70 and so on to 10; if even 10 is too large, that
        // last result is returned as it is.
        while (output.size() > THUMB_MAX_BYTES && quality > 10) {
            output.reset();
            quality -= 10;
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        // createScaledBitmap may return the source itself when the size is unchanged, so only a
        // separate copy is recycled here; the caller's bitmap is left to the recycle flag.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
