package com.mibelor.multiaid.app.support;

import android.content.Context;
import android.provider.Settings;

/** The device's open UDID: its Android id. */
public class OpenUdidHelper {
    public static String openudid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
