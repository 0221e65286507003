package com.elnovan.wxdk;

import android.graphics.drawable.Drawable;

/** An app offered for adding: package, name, icon and the letter it sorts under. */
public class AppInfo implements AdInfo {
    public String gameLib;
    public String packageName;
    public String appName;
    public Drawable icon;
    public String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public String getPkgName() {
        return packageName != null ? packageName : gameLib;
    }

    @Override
    public String getPackageName() {
        return getPkgName();
    }
}
