/*
 * Gathers app and device details from the PackageManager: the installed version name, the channel
 * tag from manifest meta-data, and the package names of installed apps. The first two catch every
 * exception and fall back to an empty string, so callers always get a non-null value.
 * getInstalledApps lets failures reach the caller.
 */
package com.alronor.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App and device facts sent to the server.
 */
public class DeviceUtils {

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The distribution channel, from the manifest meta-data UMENG_CHANNEL (the key the analytics
     * SDK reads too), or "" when none is set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application.
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    // String.valueOf also covers meta-data values that the manifest stores as
                    // numbers, not just strings.
                    return String.valueOf(channel);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Package names of the apps installed on the device.
     */
    public static List<String> getInstalledApps(Context context) {
        List<String> packageNames = new ArrayList<>();
        // Flags 0 asks only for basic package info, which is enough to read the package names.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }
}
