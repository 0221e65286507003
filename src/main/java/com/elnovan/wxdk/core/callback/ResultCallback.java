package com.elnovan.wxdk.core.callback;

/** The outcome of a load: the result (may be null) or an error message. */
public interface ResultCallback {
    void onResult(Object result);

    void onError(String message);
}
