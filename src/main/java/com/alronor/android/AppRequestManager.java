/*
 * A Glide RequestManager whose builders are always GlideRequestBuilder and whose options are
 * always AppRequestOptions. The base asBitmap, asDrawable and load build through the overridden
 * as(), so their results can be cast to GlideRequestBuilder.
 */
package com.alronor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options of another type are applied onto a fresh AppRequestOptions, which keeps their
        // settings under the app's options type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    /**
     * Goes through the base load(File), so a file is loaded as a Drawable through the same builder
     * type.
     */
    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder) super.load(file);
    }
}
