package com.android.app.content.avds;

import java.util.Map;

/**
 * Callback of a reward video.
 */
public interface AvdRewardCallBack extends AvdCallBack {

    void onAdHandle(int type, Map<String, Object> map);

    void onAdShow();

    void onComplete();

    void onAdClose();

    void onError(Avds_TongjiData tongjiData, String error, int code);
}
