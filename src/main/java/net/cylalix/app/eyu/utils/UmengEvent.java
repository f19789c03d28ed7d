/*
 * Stand-in for the analytics SDK's events (an analytics service is not rebuilt): it only logs.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import net.cylalix.app.eyu.log.Log;

public class UmengEvent {

    public static void addNetdiskEvent(Context context, String eventId) {
        Log.d("UmengEvent netdisk event " + eventId);
    }
}
