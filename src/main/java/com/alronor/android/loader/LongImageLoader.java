/*
 * Shows the loading view, asks Glide to download the image file only, then gives that local file
 * to the subsampling view, which decodes it tile by tile. Success and failure both hide the
 * loading view; on failure the image view is left as it was. The loader keeps no state beyond its
 * two views, so load can be called again for another image.
 */
package com.alronor.android.loader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.alronor.android.bean.ImageMetaBean;

import java.io.File;

/**
 * Loads a very large image into a SubsamplingScaleImageView: the file is fetched through Glide's
 * disk cache and then decoded by the view tile by tile. The loading view shows until the file is
 * there.
 */
public class LongImageLoader {
    private SubsamplingScaleImageView imageView;
    private View loadingView;

    public LongImageLoader(SubsamplingScaleImageView imageView, View loadingView) {
        this.imageView = imageView;
        this.loadingView = loadingView;
    }

    public void load(ImageMetaBean image, RequestOptions options) {
        loadingView.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext())
                .downloadOnly()
                .load(image.imageUrl)
                .apply(options)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        loadingView.setVisibility(View.GONE);
                        // Uri.fromFile turns the cached file into a file URI that the view can
                        // read.
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }
}
