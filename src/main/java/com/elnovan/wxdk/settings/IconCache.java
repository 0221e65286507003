package com.elnovan.wxdk.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** In-memory cache of app icons by key (about 1/16 of the heap). */
public class IconCache {
    private static IconCache instance;
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) instance = new IconCache();
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) cache.put(key, bitmap);
    }
}
