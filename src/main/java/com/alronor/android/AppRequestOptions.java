package com.alronor.android;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options AppRequestManager keeps: Glide RequestOptions under the app's own type.
 */
public class AppRequestOptions extends RequestOptions {
}
