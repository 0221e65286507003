// Stand-in for the TopOn SDK native material interface com.anythink.core.api.IATThirdPartyMaterial.
package com.anythink.core.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IATThirdPartyMaterial {
    String getAdType();

    int getVideoWidth();

    int getVideoHeight();

    int getMainImageWidth();

    int getMainImageHeight();

    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(ViewGroup parent);

    List<String> getImageUrlList();

    String getMainImageUrl();

    View getAdLogoView();

    String getAdChoiceIconUrl();

    Bitmap getAdLogo();

    View getShakeView(int width, int height, ShakeListener listener);

    ATAdAppInfo getAdAppInfo();

    interface ShakeListener {
        void onShake();
    }
}
