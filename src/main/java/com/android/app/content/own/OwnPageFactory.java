/*
 * Ad factory that hands out this package's own interstitial and splash ads and defines the
 * SharedPreferences file and key prefixes those ads share. Each getInstance call builds a fresh
 * factory with version "1"; initSdk only logs. getAD maps ad types to ad objects bound to this
 * factory, ignores params and returns null for unknown types, while setPersonalStatus accepts any
 * value and reports true.
 */
package com.android.app.content.own;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;

public class OwnPageFactory extends AvdsFactory {
    private static final String TAG = "OwnPageFactory";
    public static final String SP_AD_CONFIG = "adConfig";
    /**
     * Each prefix is joined with an ad id, e.g. ad_pull_time_ plus id 42 gives ad_pull_time_42, so
     * every ad id keeps its own pull time, cached detail, show count and day boundary.
     */
    public static final String KEY_AD_PULL_TIME = "ad_pull_time_";
    public static final String KEY_AD_DETAIL = "ad_detail_";
    public static final String KEY_AD_SHOW_TIMES = "ad_show_times_";
    /**
     * Also suffixed with the ad id when used, despite not ending in an underscore, so id 42 gives
     * tomorrow_zero_time42.
     */
    public static final String KEY_TOMORROW_ZERO_TIME = "tomorrow_zero_time";

    private OwnPageFactory(Context context) {
        super(context);
        version = "1";
    }

    public static OwnPageFactory getInstance(Context context) {
        return new OwnPageFactory(context);
    }

    @Override
    public void initSdk(Context context) {
        Log.d(TAG, "initSdk: ");

    }

    @Override
    public <T> T getAD(int type) {
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> params) {
        // Type 2 gives an interstitial and type 4 a splash ad; the cast to T is unchecked, so a
        // caller expecting another type fails only where it uses the result.
        switch (type) {
            case 2:
                return (T) new OwnPageInterstitialAvd(this);
            case 4:
                return (T) new OwnPageSplashAvd(this);
        }
        return null;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        return true;
    }
}
