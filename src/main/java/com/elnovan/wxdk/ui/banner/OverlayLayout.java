package com.elnovan.wxdk.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/** A full-screen dim layer with a clear rounded hole over one highlighted view. */
public class OverlayLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OverlayBuilder builder;

    public OverlayLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint.setColor(Color.parseColor("#99000000"));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setBuilder(OverlayBuilder builder) {
        this.builder = builder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (builder != null && builder.highlightRect != null) {
            canvas.drawRoundRect(builder.highlightRect, builder.radius, builder.radius, clearPaint);
        }
    }

    public static class OverlayBuilder {
        private final Context context;
        private RectF highlightRect;
        private float radius;

        public OverlayBuilder(Context context) {
            this.context = context;
        }

        /**
         * Highlights view on screen, grown by padding and rounded by radius (both in dp); with
         * square set the hole is made a square around the view's centre.
         */
        public OverlayBuilder addHighlightView(View view, int padding, int radius, boolean square) {
            float density = context.getResources().getDisplayMetrics().density;
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            float pad = padding * density;
            float w = view.getWidth();
            float h = view.getHeight();
            if (square) {
                float side = Math.max(w, h);
                loc[0] -= (side - w) / 2;
                loc[1] -= (side - h) / 2;
                w = side;
                h = side;
            }
            highlightRect = new RectF(loc[0] - pad, loc[1] - pad, loc[0] + w + pad, loc[1] + h + pad);
            this.radius = radius * density;
            return this;
        }

        public RectF getHighlightRect() {
            return highlightRect;
        }
    }
}
