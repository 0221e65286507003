package com.elnovan.wxdk;

import android.graphics.drawable.Drawable;

/** One app in the engine's record, as the grid reads it. */
public class AppDetails {
    public String appName;
    public int cid;
    public int state;
    public String packageName;
    public Drawable iconDrawable;

    public String getDisplayName() {
        return appName;
    }
}
