/*
 * Appends the signed-in user's id as an originUid query parameter and keeps existing parameters;
 * an empty URL, or no stored profile, is returned unchanged.
 */
package com.alronor.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alronor.android.storage.AppPreferences;

public class UrlUtils {
    public static String appendOriginUid(String url) {
        if (!TextUtils.isEmpty(url) && AppPreferences.getUserProfile() != null) {
            return Uri.parse(url).buildUpon().appendQueryParameter("originUid", AppPreferences.getUserProfile().user.id).build().toString();
        } else {
            return url;
        }
    }
}
