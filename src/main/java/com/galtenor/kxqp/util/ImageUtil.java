package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageUtil {

    /** Shows the drawable in the image view named {@code tag} (for the log). */
    public static void setImageSrc(ImageView imageView, Drawable drawable, String tag) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        } else {
            com.elnovan.wxdk.util.LogUtil.d("ImageUtil", "setImageSrc: no view " + tag);
        }
    }
}
