package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics MobclickAgent: keeps the page collection mode and the signed-in
 * profile for this process; nothing is reported anywhere.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;
    private static String profileProvider;
    private static String profileId;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onProfileSignIn(String provider, String puid) {
        profileProvider = provider;
        profileId = puid;
    }

    /** Pages (manual mode) and activities currently shown; nothing is reported. */
    private static final List<String> openPages = new ArrayList<>();
    private static int resumedActivities;

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
    }

    /**
     * Only counts activities. Umeng's own onResume starts or continues the session its statistics
     * are built on, and this stub never keeps one.
     */
    public static synchronized void onResume(Context context) {
        resumedActivities++;
    }

    public static synchronized void onPause(Context context) {
        resumedActivities = Math.max(0, resumedActivities - 1);
    }

    public static void onProfileSignOff() {
        profileProvider = null;
        profileId = null;
    }
}
