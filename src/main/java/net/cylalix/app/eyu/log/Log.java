package net.cylalix.app.eyu.log;

/** The school app's log, under one tag. */
public class Log {

    private static final String TAG = "eyu";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
