package com.android.app.content.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images. Glide is used through reflection when the app carries it; otherwise the image
 * is downloaded and decoded here.
 */
public class GlideReflectingUtil {

    private static final String TAG = "GlideReflectingUtil";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setImageDrawable(Context context, String url, ImageView imageView, ImageLoadingListener listener) {
        if (listener == null && glideInto(context, url, imageView)) {
            return;
        }
        load(url, bitmap -> {
            if (bitmap == null) {
                if (listener != null) {
                    listener.onLoadingFailed();
                }
                return;
            }
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onLoadingComplete(bitmap);
            }
        });
    }

    /**
     * Sets a blurred copy of the image as the view's background.
     */
    public static void loadAsBlurBackground(Context context, String url, View view) {
        load(url, bitmap -> {
            if (bitmap != null && view != null) {
                view.setBackground(new BitmapDrawable(view.getResources(), blur(bitmap)));
            }
        });
    }

    private interface Result {
        void onBitmap(Bitmap bitmap);
    }

    private static void load(String url, Result result) {
        if (TextUtils.isEmpty(url)) {
            result.onBitmap(null);
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e(TAG, "load " + url + ": " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final Bitmap loaded = bitmap;
            MAIN.post(() -> result.onBitmap(loaded));
        });
    }

    /**
     * Cheap blur: shrinks the image to 1/16 and lets the drawable scale it back up filtered.
     */
    private static Bitmap blur(Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / 16);
        int height = Math.max(1, bitmap.getHeight() / 16);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Glide.with(context).load(url).into(imageView), when Glide is on the class path.
     */
    private static boolean glideInto(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Class<?> glide = Class.forName("com.bumptech.glide.Glide");
            Object manager = glide.getMethod("with", Context.class).invoke(null, context);
            Object builder = manager.getClass().getMethod("load", String.class).invoke(manager, url);
            builder.getClass().getMethod("into", ImageView.class).invoke(builder, imageView);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
