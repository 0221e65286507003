// Stand-in for the TopOn SDK splash ad com.anythink.splashad.api.ATSplashAd.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ATSplashAd {
    /** Dismiss type when the countdown runs out. */
    static final int TIME_OVER = 3;
    private static final long SHOW_MS = 5000;
    private final String placementId;
    private final ATSplashExListener listener;
    private ATAdRevenueListener revenueListener;
    private ATAdInfo ready;
    private boolean loading;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int timeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener l) {
    }

    public void setAdRevenueListener(ATAdRevenueListener l) {
        revenueListener = l;
    }

    public void loadAd() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (TextUtils.isEmpty(placementId)) {
                listener.onNoAdError(new AdError("3001", "placement id is empty"));
                return;
            }
            ready = new ATAdInfo(placementId);
            listener.onAdLoaded(false);
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, ready);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> list = new ArrayList<>();
        if (ready != null) {
            list.add(ready);
        }
        return list;
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public void show(Activity activity, ViewGroup container) {
        final ATAdInfo info = ready;
        if (info == null) {
            return;
        }
        ready = null;
        TextView view = new TextView(activity);
        view.setText("Ad " + placementId + "\nAd of placement " + placementId);
        view.setOnClickListener(v -> listener.onAdClick(info));
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdShow(info);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(info);
        }
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> listener.onAdDismiss(info, new ATSplashAdExtraInfo(TIME_OVER)), SHOW_MS);
    }
}
