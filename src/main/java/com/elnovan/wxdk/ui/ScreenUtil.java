package com.elnovan.wxdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The app icon with the front layer drawn over it and the space number (uid + 1) in the corner, in textColor. */
    public static Bitmap createAppIcon(Context context, int iconRes, int frontRes, int uid, int textColor) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Drawable front = context.getResources().getDrawable(frontRes);
        front.setBounds(new Rect(0, 0, out.getWidth(), out.getHeight()));
        front.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(out.getHeight() / 4f);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.valueOf(uid + 1), out.getWidth() - paint.getTextSize() / 4, paint.getTextSize(), paint);
        return out;
    }
}
