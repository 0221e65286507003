package com.elnovan.wxdk.ad.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** Custom icons decoded from files at a given size, kept in memory by path and size. */
public class AvatarCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);

    public static Bitmap loadBitmap(String path, int width, int height) {
        String key = path + "@" + width + "x" + height;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            Bitmap decoded = BitmapFactory.decodeFile(path);
            if (decoded == null) {
                return null;
            }
            bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }
}
