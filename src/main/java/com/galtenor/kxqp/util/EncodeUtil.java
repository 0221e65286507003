package com.galtenor.kxqp.util;

import android.util.Base64;

public class EncodeUtil {

    /** Base64 (one line, no wrapping) of the bytes. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
