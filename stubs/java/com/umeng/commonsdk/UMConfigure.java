package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's UMConfigure (the served 1.5.3 jar comes without the
 * analytics API the app calls, so both classes are stand-ins). Nothing is reported anywhere.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only sets a flag and ignores every argument, while Umeng's init starts its SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
