package com.galtenor.kxqp.pay;

import com.elnovan.wxdk.settings.SpAesStore;

/** AES for pay requests and replies. */
public class PayHandleUtil {
    public static String encrypt(String data) {
        return SpAesStore.encrypt(data);
    }

    public static String decrypt(String data, String charset) {
        return SpAesStore.decrypt(data);
    }
}
