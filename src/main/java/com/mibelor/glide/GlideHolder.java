package com.mibelor.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Loads images (a URL, a file path, a content Uri, a drawable resource or an app's icon) off the main thread, as a Bitmap or a cached File. */
public class GlideHolder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private final Context context;

    private GlideHolder(Context context) {
        this.context = context;
    }

    public static GlideHolder with(Context context) {
        return new GlideHolder(context);
    }

    public Request<Bitmap> asBitmap() {
        return new Request<>(context, false);
    }

    public Request<File> asFile() {
        return new Request<>(context, true);
    }

    public Request<Bitmap> load(Object source) {
        return asBitmap().load(source);
    }

    public static class Request<T> {
        private final Context context;
        private final boolean asFile;
        private Object source;
        private ImageLoadListener<T> listener;
        private int placeholder;
        private int error;

        Request(Context context, boolean asFile) {
            this.context = context;
            this.asFile = asFile;
        }

        public Request<T> load(Object source) {
            this.source = source;
            return this;
        }

        public Request<T> listener(ImageLoadListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Request<T> placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request<T> error(int resId) {
            error = resId;
            return this;
        }

        public Future<T> submit() {
            return EXECUTOR.submit((Callable<T>) this::fetch);
        }

        public void into(ImageView view) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                try {
                    T result = fetch();
                    main.post(() -> {
                        if (listener == null || !listener.onResourceReady(result)) {
                            view.setImageBitmap(result instanceof File
                                    ? BitmapFactory.decodeFile(((File) result).getPath()) : (Bitmap) result);
                        }
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        if ((listener == null || !listener.onException(e)) && error != 0) {
                            view.setImageResource(error);
                        }
                    });
                }
            });
        }

        @SuppressWarnings("unchecked")
        private T fetch() throws Exception {
            byte[] bytes;
            try {
                bytes = readSource();
            } catch (Exception e) {
                if (error == 0) {
                    throw e;
                }
                bytes = toPng(context.getDrawable(error));
            }
            if (asFile) {
                File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(String.valueOf(source).hashCode()));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                return (T) file;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            return (T) bitmap;
        }

        private byte[] readSource() throws Exception {
            if (source instanceof Integer) {
                return toPng(context.getDrawable((Integer) source));
            }
            if (source instanceof PackageInfo) {
                return toPng(((PackageInfo) source).applicationInfo.loadIcon(context.getPackageManager()));
            }
            String s = String.valueOf(source);
            InputStream in = source instanceof Uri ? context.getContentResolver().openInputStream((Uri) source)
                    : s.startsWith("http") ? new URL(s).openStream() : new java.io.FileInputStream(s);
            try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }

        private static byte[] toPng(Drawable drawable) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
