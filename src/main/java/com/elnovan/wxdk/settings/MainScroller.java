package com.elnovan.wxdk.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The main screen's vertical scroller that holds the app grid. */
public class MainScroller extends ScrollView {
    public MainScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
