/*
 * Answers false whenever it cannot ask: there is no Context yet because AppContext.init has not
 * run, or there is no ConnectivityManager or no active network.
 */
package app.resources.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.resources.context.AppContext;

/**
 * Whether the device has a connected network, asked of the ConnectivityManager.
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
