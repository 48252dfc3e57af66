/*
 * Reports the display size in pixels from the context's resources, and hands out a per-install
 * identifier kept in the private "device" preferences.
 */
package com.alronor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Screen size and the device guid.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for
     * this install.
     */
    public static synchronized String getGuid(Context context) {
        // Using the application context keeps the preferences lookup independent of the activity
        // that called.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("device", Context.MODE_PRIVATE);
        String guid = preferences.getString("guid", "");
        // Because the method is synchronized, concurrent first calls agree on one id instead of
        // each one making and saving its own.
        if (TextUtils.isEmpty(guid)) {
            // Removing the dashes leaves 32 hex characters.
            guid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
