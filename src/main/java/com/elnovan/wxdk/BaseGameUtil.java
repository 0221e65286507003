/*
 * Declares static native methods, implemented outside Java, that turn a Drawable into a Bitmap or
 * BitmapDrawable and return an ID string and its creation time for a Context.
 */
package com.elnovan.wxdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BaseGameUtil {

    private static String sUqid = null;

    /**
     * Calling any of these methods before their native implementation is linked throws
     * UnsatisfiedLinkError.
     */
    public native static Bitmap drawableToBitmap(Drawable drawable);

    // 将Drawable转化为BitmapDrawable
    public native static BitmapDrawable drawableToBitmapDrawable(
            Drawable drawable, Context context);

    // 将Drawable转化为BitmapDrawable
    public native static BitmapDrawable drawableToBitmapDrawable(Context context, Drawable drawable);

    public native static String getUqID(Context context);

    public native static String getUqIDCreateTime(Context context);


}
