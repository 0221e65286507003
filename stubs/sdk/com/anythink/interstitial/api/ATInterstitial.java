// Stand-in for the TopOn SDK interstitial ad com.anythink.interstitial.api.ATInterstitial.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialExListener listener;
    private ATAdRevenueListener revenueListener;
    private ATAdInfo ready;
    private boolean loading;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialExListener l) {
        listener = l;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener l) {
    }

    public void setAdRevenueListener(ATAdRevenueListener l) {
        revenueListener = l;
    }

    public void load(Context context) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (TextUtils.isEmpty(placementId)) {
                listener.onInterstitialAdLoadFail(new AdError("3001", "placement id is empty"));
                return;
            }
            ready = new ATAdInfo(placementId);
            listener.onInterstitialAdLoaded();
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

    public void show(Activity activity) {
        final ATAdInfo info = ready;
        if (info == null) {
            return;
        }
        ready = null;
        TextView view = new TextView(activity);
        view.setText("Ad " + placementId + "\nAd of placement " + placementId);
        view.setOnClickListener(v -> listener.onInterstitialAdClicked(info));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onInterstitialAdClose(info));
        dialog.show();
        listener.onInterstitialAdShow(info);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(info);
        }
    }
}
