// Stand-in for the TopOn SDK self-render view binding com.anythink.nativead.api.ATNativePrepareInfo.
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    View closeView;
    private List<View> clickViewList = new ArrayList<>();

    public void setTitleView(View v) {
    }

    public void setDescView(View v) {
    }

    public void setIconView(View v) {
    }

    public void setCtaView(View v) {
    }

    public void setMainImageView(View v) {
    }

    public void setAdLogoView(View v) {
    }

    public void setCloseView(View v) {
        closeView = v;
    }

    public void setClickViewList(List<View> list) {
        clickViewList = list;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }
}
