// Stand-in for the TopOn SDK native ad com.anythink.nativead.api.NativeAd.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;

public class NativeAd {
    private final ATNativeMaterial material;
    private final ATAdInfo adInfo;
    private ATNativeEventExListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATAdRevenueListener revenueListener;

    NativeAd(String placementId) {
        material = new ATNativeMaterial(placementId);
        adInfo = new ATAdInfo(placementId);
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        if (selfRenderView != null && selfRenderView.getParent() == null) {
            view.addView(selfRenderView);
        }
    }

    public void prepare(final ATNativeAdView view, ATNativePrepareInfo info) {
        for (View v : info.getClickViewList()) {
            v.setOnClickListener(c -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(view, adInfo);
                }
            });
        }
        if (info.closeView != null) {
            info.closeView.setOnClickListener(c -> {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(view, adInfo);
                }
            });
        }
        view.post(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(view, adInfo);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(adInfo);
            }
        });
    }

    public void setNativeEventListener(ATNativeEventExListener l) {
        eventListener = l;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener l) {
        dislikeListener = l;
    }

    public void setAdRevenueListener(ATAdRevenueListener l) {
        revenueListener = l;
    }

    public void setAdDownloadListener(ATAppDownloadListener l) {
    }

    public void setVideoMute(boolean mute) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
        revenueListener = null;
    }
}
