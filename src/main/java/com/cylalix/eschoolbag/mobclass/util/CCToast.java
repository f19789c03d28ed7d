package com.cylalix.eschoolbag.mobclass.util;

import android.content.Context;
import android.widget.Toast;

public class CCToast {
    private static Context sContext;

    /** The application context the toasts are shown with; HonorActivity sets it. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void toast(String text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
