package com.cylalix.eschoolbag.mobclass.util.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * A blurred copy of the screen behind a dialog: the activity's window is drawn at an eighth of its
 * size, and that small picture, stretched with filtering, becomes the background of the dialog's
 * root until release.
 */
public class Blur {
    private static final int SCALE = 8;
    private static View sRoot;

    public static void display(Context context, View root) {
        release();
        View screen = ((Activity) context).getWindow().getDecorView();
        int width = screen.getWidth() / SCALE;
        int height = screen.getHeight() / SCALE;
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        screen.draw(canvas);
        root.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        sRoot = root;
    }

    public static void release() {
        if (sRoot != null) {
            sRoot.setBackground(null);
            sRoot = null;
        }
    }
}
