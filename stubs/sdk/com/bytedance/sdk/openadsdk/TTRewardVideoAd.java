// Stand-in for the Pangle SDK reward video ad com.bytedance.sdk.openadsdk.TTRewardVideoAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TTRewardVideoAd {
    private final String codeId;
    private final long expiration = System.currentTimeMillis() + 60 * 60 * 1000;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
        listener = l;
    }

    public void setDownloadListener(TTAppDownloadListener l) {
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("price", 100);
        return map;
    }

    public long getExpirationTimestamp() {
        return expiration;
    }

    public void showRewardVideoAd(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("Ad " + codeId + "\nAd of slot " + codeId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        if (listener != null) {
            view.setOnClickListener(v -> listener.onAdVideoBarClick());
            dialog.setOnDismissListener(d -> listener.onAdClose());
        }
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, codeId, 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
        }
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scene) {
        showRewardVideoAd(activity);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
