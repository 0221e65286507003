package com.android.app.content.avds;

import java.util.Map;

/**
 * Callback a caller hands to an ad flow: dismiss and event codes of the shown ad.
 */
public interface CallBackForAdAction {

    void onRemember();

    void onAdDismiss(int type);

    void onHandle(int type, Map<String, Object> map);
}
