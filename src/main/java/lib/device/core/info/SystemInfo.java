/*
 * Static getters for device facts read from Build and Settings.Secure: the OS release, maker plus
 * model, the hardware serial and ANDROID_ID. Each is read fresh on every call, and the getters
 * share no state.
 */
package lib.device.core.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent with every request.
 */
public class SystemInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneInfo() {
        // Joined by one space, so a maker "Acme" with model "X1" gives "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The hardware serial needs a privileged permission on recent systems; without it "unknown".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial() {
        try {
            // From Android O the serial comes from Build.getSerial(), which checks the caller's
            // permission; older systems expose it as the plain Build.SERIAL field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the key is not set; mapping it to "" matches
        // the empty-string convention of DeviceId.
        return id == null ? "" : id;
    }
}
