package com.elnovan.wxdk.ad.banner;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.NativeAvd;

/**
 * One page of the home banner carousel: the share page or a native ad. texts holds the info row:
 * 0 title, 1 button text, 2 description, 3 logo; contentType 0 leaves the info row alone.
 */
public class CarouselElement extends BaseAvd {
    public int pageIndex;
    public SparseArray<Object> texts = new SparseArray<>();
    public int contentType;
    /** The page view the pager shows. */
    public View contentView;
    /** The ad's own view, put into the page's fl_native. */
    public ViewGroup adView;
    public NativeAvd nativeAd;
    public AvdsFactory rootFactory;
    public boolean isAd = true;
    public boolean dirty;
    public int adPlat;
    public int realAdPlat;
    public int requestOrder;
    public boolean isNow;
    public String adId;
    public ShowListener showListener;

    public interface ShowListener {
        void whenShow();
    }

    public CarouselElement(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
