/*
 * Reads the device IMEI through the telephony service. Every way of not getting one becomes an
 * empty string, so callers never see null or a SecurityException.
 */
package lib.device.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceId {
    /**
     * The IMEI, or "" when the system does not give it (no telephony, or no privileged permission).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService returns null when the device has no such service, for example a
            // device without telephony.
            if (manager == null) {
                return "";
            }
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Raised when the app may not read the identifier; reported the same way as an absent
            // value.
            return "";
        }
    }
}
