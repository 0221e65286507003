package com.elnovan.wxdk.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.elnovan.wxdk.AppState;

/** The main screen's vertical scroller that holds the app grid; it leaves a touch to the grid while a tile is dragged. */
public class MainScroller extends ScrollView {
    public MainScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !AppState.touchingGrid && super.onInterceptTouchEvent(ev);
    }
}
