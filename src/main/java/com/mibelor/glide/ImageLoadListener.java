package com.mibelor.glide;

/** Told how an image load ended; return true when the listener has shown the result itself. */
public abstract class ImageLoadListener<T> {
    public boolean onException(Exception e) {
        return false;
    }

    public boolean onResourceReady(T resource) {
        return false;
    }
}
