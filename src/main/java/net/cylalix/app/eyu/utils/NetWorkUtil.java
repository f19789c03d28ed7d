/*
 * Asks the system connectivity service for the active network and reduces it to a connected flag
 * or one of three type codes.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_NONE = -1;

    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 on mobile data (uploads cost the user), 1 on wifi or another free network, -1 offline. */
    public static int networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as offline.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Only the mobile type gives 0; any other connected type, such as ethernet, reports 1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like no active network, so both callers report offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
