package com.elnovan.wxdk.ad.banner;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/** A filled triangle of one colour, its tip pointing to the given gravity (TOP, BOTTOM, START/LEFT, END/RIGHT). */
public class TriangleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;

    public TriangleDrawable(int color, int gravity) {
        paint.setColor(color);
        this.gravity = gravity;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        switch (gravity) {
            case Gravity.TOP:
                path.moveTo(b.exactCenterX(), b.top);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.left, b.bottom);
                break;
            case Gravity.BOTTOM:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.top);
                path.lineTo(b.exactCenterX(), b.bottom);
                break;
            case Gravity.START:
            case Gravity.LEFT:
                path.moveTo(b.left, b.exactCenterY());
                path.lineTo(b.right, b.top);
                path.lineTo(b.right, b.bottom);
                break;
            default:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.exactCenterY());
                path.lineTo(b.left, b.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
