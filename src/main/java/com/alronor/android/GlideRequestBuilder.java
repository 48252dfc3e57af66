/*
 * Adds no behaviour: the package-private constructor passes everything to Glide's RequestBuilder,
 * so only code in this package can create one.
 */
package com.alronor.android;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder AppRequestManager hands out: a Glide RequestBuilder of the given resource
 * class, for that manager.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
