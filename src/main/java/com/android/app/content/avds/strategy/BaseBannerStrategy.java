package com.android.app.content.avds.strategy;

import android.app.Activity;

import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * AdStrategy of the banner pages, with the bidding results and the show step under the names the
 * banner manager uses.
 */
public interface BaseBannerStrategy<T> extends AdStrategy<T> {

    void notifyBidLoss(ParallelAdBean bean);

    void notifyBidWin(ParallelAdBean bean);

    void setAdActionCallBack(CallBackForAdAction callBack);

    boolean showAd(Activity activity);
}
