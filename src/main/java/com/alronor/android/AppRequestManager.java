package com.alronor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.j;
import com.bumptech.glide.n.h;
import com.bumptech.glide.n.m;

import java.io.File;

public class AppRequestManager extends j {
    public AppRequestManager(com.bumptech.glide.e glide, h lifecycle, m requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Stored options are always AppRequestOptions. Any other options are applied onto a new
     * AppRequestOptions first.
     */
    @Override
    protected void a(com.bumptech.glide.q.e requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().a(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> b() {
        // Narrowing cast; it throws ClassCastException if the superclass returns a builder of
        // another type.
        return (GlideRequestBuilder) super.b();
    }

    @Override
    public GlideRequestBuilder<Drawable> c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public GlideRequestBuilder<Drawable> a(String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    /**
     * Passes the file straight to the superclass's file overload.
     */
    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder) super.a(file);
    }
}
