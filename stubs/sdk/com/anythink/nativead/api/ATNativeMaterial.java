// Stand-in for the TopOn SDK native material com.anythink.nativead.api.ATNativeMaterial.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.IATThirdPartyMaterial;

import java.util.Collections;
import java.util.List;

public class ATNativeMaterial implements IATThirdPartyMaterial {
    private final String placementId;
    private final String imageUrl;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
        imageUrl = "http://img.adsdk.example/topon/" + placementId + ".png";
    }

    public int getNativeAdInteractionType() {
        return 0;
    }

    public String getAdType() {
        return "2";
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getMainImageWidth() {
        return 1280;
    }

    public int getMainImageHeight() {
        return 720;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDescriptionText() {
        return "Ad of placement " + placementId;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return imageUrl;
    }

    public String getCallToActionText() {
        return "";
    }

    public View getAdMediaView(ViewGroup parent) {
        return null;
    }

    public List<String> getImageUrlList() {
        return Collections.singletonList(imageUrl);
    }

    public String getMainImageUrl() {
        return imageUrl;
    }

    public View getAdLogoView() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public View getShakeView(int width, int height, ShakeListener listener) {
        return null;
    }

    public ATAdAppInfo getAdAppInfo() {
        return null;
    }
}
