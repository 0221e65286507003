package com.elnovan.wxdk.settings.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A dim full-screen mask with rounded holes over the highlighted views. */
public class HighlightMaskView extends View {
    private final List<OverlayBuilder> highlights = new ArrayList<>();
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightMaskView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void clear() {
        highlights.clear();
    }

    public void addHighlight(OverlayBuilder builder) {
        highlights.add(builder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#99000000"));
        int[] me = new int[2];
        getLocationOnScreen(me);
        for (OverlayBuilder b : highlights) {
            RectF r = b.getHighlightRect();
            r.offset(-me[0], -me[1]);
            canvas.drawRoundRect(r, b.radius, b.radius, clear);
        }
    }

    public static class OverlayBuilder {
        private View target;
        private int margin;
        private float radius;

        public OverlayBuilder(Context context) {
        }

        /** The view to highlight, the margin around it and the corner radius (px). */
        public OverlayBuilder setTarget(View target, int margin, int radius, boolean circle) {
            this.target = target;
            this.margin = margin;
            this.radius = circle ? Float.MAX_VALUE : radius;
            return this;
        }

        RectF getHighlightRect() {
            int[] loc = new int[2];
            target.getLocationOnScreen(loc);
            return new RectF(loc[0] - margin, loc[1] - margin, loc[0] + target.getWidth() + margin,
                    loc[1] + target.getHeight() + margin);
        }
    }
}
