/*
 * Loads images through the app's generated Glide API. Each loader sets an error drawable that fits
 * its use (avatar, light or dark default image) and a cross-fade. The avatar loaders add
 * CircleTransform, which center-crops the bitmap to a square and paints it as a circle.
 * CircleTransform reports one fixed key for equality, hashing and the disk cache, so Glide treats
 * all its instances as one transformation.
 */
package com.alronor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;
import com.alronor.android.GlideApp;
import com.lanvarix.android.R;

import java.io.File;
import java.security.MessageDigest;

public class GlideUtils {
    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        // Request a 300x300 thumbnail from the image host unless the URL already carries parameters
        if (!TextUtils.isEmpty(url) && !url.contains("imageView2") && !url.contains("?") && url.contains("image.cdn.example")) {
            url += "?imageView2/2/w/300/h/300";
        }
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.ic_default_avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new CircleTransform())
                .into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.bg_default_image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadDarkImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.bg_default_image_black)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadFileImage(Context context, File file, ImageView imageView) {
        GlideApp.with(context)
                .load(file)
                .error(R.drawable.bg_default_image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadCircleFile(Context context, File file, ImageView imageView) {
        GlideApp.with(context)
                .load(file)
                .error(R.drawable.ic_default_avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new CircleTransform())
                .into(imageView);
    }

    public static class CircleTransform extends BitmapTransformation {

        /**
         * outWidth and outHeight are ignored: the output side equals the shorter side of the
         * source, not the requested size.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        /**
         * The transform takes no parameters, so any two instances count as equal; the hash string
         * matches the bytes fed to updateDiskCacheKey.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof CircleTransform;
        }

        @Override
        public int hashCode() {
            return "com.bumptech.glide.transformations.GlideCircleTransform".hashCode();
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Takes the centered square: a 400x300 source gives size 300, x 50 and y 0, cutting 50
            // pixels from each side.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a pooled ARGB_8888 bitmap of that size when available, otherwise allocates
            // one; ARGB_8888 keeps an alpha channel for the area outside the circle.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // A circle of radius size/2 at the center, filled by the square as a shader, paints
            // only the pixels inside the circle; anti-aliasing smooths its edge.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }


        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // getBytes with a named charset declares UnsupportedEncodingException; it is caught
            // and ignored, in which case nothing is added to the key.
            try {
                messageDigest.update("com.bumptech.glide.transformations.GlideCircleTransform".getBytes("UTF-8"));
            } catch (Exception e) {}
        }
    }

    /**
     * Loads the URL into a caller-supplied target with no error drawable, transition or transform.
     */
    public static void loadInto(Context context, String url, Target<Drawable> target) {
        GlideApp.with(context)
                .load(url)
                .into(target);
    }
}
