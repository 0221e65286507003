package com.elnovan.wxdk.settings.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A TextView whose clickable spans react to taps while plain taps pass through. */
public class ClickableTextView extends TextView {

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fires a ClickableSpan under the finger; other touches are not consumed. */
    public static class ClickMovementMethod extends LinkMovementMethod {
        private static ClickMovementMethod instance;

        public static ClickMovementMethod getInstance() {
            if (instance == null) instance = new ClickMovementMethod();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event);
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            android.text.Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(widget);
                return true;
            }
            return false;
        }
    }
}
