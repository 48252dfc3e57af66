/*
 * Before starting the Glide load, it registers a progress listener with MyAppGlideModule under a
 * key made from the URL. Both Glide outcomes call finish, which unregisters the listener and hides
 * the bar. The key field is the one piece of state shared by load and finish, and each load call
 * overwrites it.
 */
package com.alronor.android.loader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alronor.android.MyAppGlideModule;

import okhttp3.HttpUrl;

/**
 * Loads an image into an ImageView with Glide and shows the download progress (0-100) on a
 * ProgressBar, from MyAppGlideModule's progress listener. The bar hides when the load ends.
 */
public class ProgressImageLoader {
    private ImageView imageView;
    private ProgressBar progressBar;
    // the listener map holds its keys weakly: the loader keeps the key while the load runs
    private String key;

    public ProgressImageLoader(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    public void load(String url, RequestOptions options) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // listeners are found by the request's HttpUrl.toString()
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        key = httpUrl != null ? httpUrl.toString() : url;
        if (key != null) {
            MyAppGlideModule.addListener(key, new MyAppGlideModule.ProgressListener() {
                @Override
                public float getScale() {
                    return 1.0f;
                }

                @Override
                public void onProgress(long bytesRead, long contentLength) {
                    // An unknown or zero length is skipped to avoid dividing by zero. Otherwise
                    // the percent is bytesRead * 100 / contentLength in long arithmetic, e.g. 512
                    // of 2048 bytes gives 25.
                    if (contentLength > 0) {
                        progressBar.setProgress((int) (bytesRead * 100 / contentLength));
                    }
                }
            });
        }
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        finish();
                        // Returning false lets Glide go on to put the image or the error
                        // placeholder into the view; this listener handles only the cleanup and
                        // the bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        finish();
                        return false;
                    }
                })
                .into(imageView);
    }

    private void finish() {
        if (key != null) {
            MyAppGlideModule.removeListener(key);
        }
        progressBar.setVisibility(View.GONE);
    }
}
