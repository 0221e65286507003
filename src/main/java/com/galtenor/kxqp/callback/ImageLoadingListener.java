package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/** Told when an image load ends. */
public interface ImageLoadingListener {
    void onLoadingComplete(Bitmap bitmap);

    void onLoadingFailed();
}
