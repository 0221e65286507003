package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.elnovan.wxdk.settings.AppInfo;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.io.InputStream;
import java.net.URL;

/** Loads images from a URL or file path off the main thread and shows them. */
public class GlideUtil {

    /** Loads the app's icon (its icon path) as the view's rounded background. */
    public static void setUseAppIconAsRoundBackground(Context context, AppInfo info, ImageView view) {
        setUseAppIconAsRoundBackground(context, info, view, info.getIconPath(), null);
    }

    public static void setUseAppIconAsRoundBackground(Context context, AppInfo info, ImageView view, String url,
                                                      ImageLoadingListener listener) {
        load(url, bitmap -> view.setBackground(round(context, bitmap, true)), listener);
    }

    public static void setUseAppIcon(Context context, String url, ImageView view) {
        load(url, view::setImageBitmap, null);
    }

    /** Shows the first frame of a still or animated image; {@code placeholder} (if not 0) until then. */
    public static void loadAsMix(Context context, String url, int placeholder, ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        setUseAppIcon(context, url, view);
    }

    public static void loadAsGif(Context context, String url, int placeholder, ImageView view) {
        loadAsMix(context, url, placeholder, view);
    }

    public static void setImageDrawable(Context context, String url, ImageView view, boolean round) {
        load(url, bitmap -> view.setImageDrawable(round(context, bitmap, round)), null);
    }

    private static RoundedBitmapDrawable round(Context context, Bitmap bitmap, boolean round) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        int id = context.getResources().getIdentifier("round_radius", "dimen", context.getPackageName());
        if (round && id != 0) {
            drawable.setCornerRadius(context.getResources().getDimension(id));
        }
        return drawable;
    }

    private interface Shown {
        void show(Bitmap bitmap);
    }

    /** Decodes in the background, then shows a decoded image on the main thread and tells the listener. */
    private static void load(String url, Shown shown, ImageLoadingListener listener) {
        ThreadUtil.execute(() -> {
            Bitmap bitmap = null;
            try {
                if (url != null && url.toLowerCase().startsWith("http")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else if (url != null) {
                    bitmap = BitmapFactory.decodeFile(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap result = bitmap;
            ThreadUtil.runOnUiThread(() -> {
                if (result != null) {
                    shown.show(result);
                }
                if (listener != null) {
                    if (result != null) {
                        listener.onLoadingComplete(result);
                    } else {
                        listener.onLoadingFailed();
                    }
                }
            });
        });
    }
}
