package com.android.app.content.avds;

import android.view.View;

import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;

/**
 * Native ad that follows the page lifecycle and shows the app privacy info of download ads.
 */
public abstract class NativeAvdChild extends NativeAvd {

    public NativeAvdChild(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Fills the AppInfoView (id ll_app_info_layout) of the ad view with the privacy info.
     */
    public void renderPrivacyInfo(View adView, PrivacyInfo privacyInfo) {
        if (adView == null || privacyInfo == null || context == null) {
            return;
        }
        View view = adView.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        if (view instanceof AppInfoView) {
            view.setVisibility(View.VISIBLE);
            ((AppInfoView) view).updateData(privacyInfo);
        }
    }
}
