package com.elnovan.wxdk;

import android.graphics.drawable.Drawable;

/** One app in the engine's record, as the grid reads it. */
public class AppDetails {
    public String appName;
    public int cid;
    public int state;
    public String packageName;
    /** The slot (space uid) the app was added for. */
    public int uid;
    public Drawable iconDrawable;

    public String getDisplayName() {
        return appName;
    }
}
