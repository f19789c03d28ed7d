package com.cylalix.eschoolbag.mobclass.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen scaling: sizes are given in pixels of a 720 x 1280 design and scaled to the screen's width
 * (x) or height (y). A size of 0 keeps the view's own size in that direction.
 */
public class ViewUtil {
    private static final float DESIGN_WIDTH = 720f;
    private static final float DESIGN_HEIGHT = 1280f;

    public static int x(Context context, int px) {
        return Math.round(px * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    public static int y(Context context, int px) {
        return Math.round(px * context.getResources().getDisplayMetrics().heightPixels / DESIGN_HEIGHT);
    }

    public static void margins(Context context, int l, int t, int r, int b, View view) {
        setMargins(view, x(context, l), y(context, t), x(context, r), y(context, b));
    }

    public static void margins_y(Context context, int l, int t, int r, int b, View view) {
        setMargins(view, y(context, l), y(context, t), y(context, r), y(context, b));
    }

    public static void padding_y(Context context, int l, int t, int r, int b, View view) {
        view.setPadding(y(context, l), y(context, t), y(context, r), y(context, b));
    }

    public static void size_x(Context context, int w, int h, View view) {
        setSize(view, x(context, w), x(context, h));
    }

    public static void size_y(Context context, int w, int h, View view) {
        setSize(view, y(context, w), y(context, h));
    }

    /**
     * For adapter rows, inflated into their list and so already holding its layout params: the
     * width scales with x, the height with y.
     */
    public static void list_size(Context context, int w, int h, View view) {
        setSize(view, x(context, w), y(context, h));
    }

    public static void list_size_y(Context context, int w, int h, View view) {
        size_y(context, w, h, view);
    }

    public static void font(Context context, int px, TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, x(context, px));
    }

    private static void setMargins(View view, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(l, t, r, b);
        view.setLayoutParams(params);
    }

    private static void setSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (w > 0) {
            params.width = w;
        }
        if (h > 0) {
            params.height = h;
        }
        view.setLayoutParams(params);
    }
}
