package com.android.app.content.avds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnovan.wxdk.common.SpM;
import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A non-standard ad slot (the "through" carousel, the "gourd" grid): each page of the slot shows
 * the first of its candidates that gives a view, an own-platform picture or an SDK native ad.
 * The config comes from SpM "adConfig/non_standard_config".
 */
public abstract class NonStandardAvdStrategy {

    protected String TAG = "NonStandardAvdStrategy";
    protected ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap = new ConcurrentHashMap<>();
    private NonStandardConfigBean mConfig;
    private final List<NativeAvd> mNativeAds = new ArrayList<>();

    abstract List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean);

    abstract JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean adIdBean);

    abstract void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> nonSResultMap);

    abstract int getNativeAdType();

    abstract String getNonSType();

    abstract String getTypeName();

    public abstract View getCommonPlatView(Context context, String key, NonStandardConfigBean.AdPlatBean adPlatBean);

    public void init(Context context) {
        String json = SpM.get(context, "adConfig", "non_standard_config", "");
        try {
            mConfig = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, NonStandardConfigBean.class);
        } catch (Exception e) {
            Log.e(TAG, "init: " + e.getMessage());
            mConfig = null;
        }
    }

    public ConcurrentHashMap<Integer, NonStandardResult> getNonSResultMap() {
        return mNonSResultMap;
    }

    /**
     * Builds the pages; onResult gets their views in page order once every page is done.
     */
    public void loadNonStandardAd(Context context, Function1<List<View>, Unit> onResult) {
        List<List<NonStandardBean>> pages = getNonSConfigBean(mConfig);
        final ConcurrentHashMap<Integer, NonStandardResult> results = new ConcurrentHashMap<>();
        if (pages == null || pages.isEmpty()) {
            setNonSResultMap(results);
            onResult.invoke(new ArrayList<>());
            return;
        }
        final int[] pending = {pages.size()};
        Runnable pageDone = () -> {
            synchronized (pending) {
                if (--pending[0] > 0) {
                    return;
                }
            }
            setNonSResultMap(results);
            List<View> views = new ArrayList<>();
            for (NonStandardResult result : new TreeMap<>(results).values()) {
                views.add(result.view);
            }
            onResult.invoke(views);
        };
        for (int i = 0; i < pages.size(); i++) {
            loadPage(context, i, pages.get(i), 0, results, pageDone);
        }
    }

    private void loadPage(Context context, int page, List<NonStandardBean> candidates, int index,
                          Map<Integer, NonStandardResult> results, Runnable pageDone) {
        if (candidates == null || index >= candidates.size()) {
            pageDone.run();
            return;
        }
        NonStandardBean bean = candidates.get(index);
        Map<String, NonStandardConfigBean.AdPlatBean> own = mConfig.getAdPlat();
        if (bean.key != null && own != null && own.get(bean.key) != null) {
            results.put(page, new NonStandardResult(bean, getCommonPlatView(context, bean.key, own.get(bean.key))));
            pageDone.run();
            return;
        }
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.adPlat);
        Object created = factory == null ? null : factory.getAD(getNativeAdType());
        NativeAvd ad = created instanceof NativeAvd ? (NativeAvd) created : null;
        if (ad == null) {
            loadPage(context, page, candidates, index + 1, results, pageDone);
            return;
        }
        mNativeAds.add(ad);
        Map<String, Object> extra = new java.util.HashMap<>();
        JsonObject ids = getAdIdBean(mConfig.getAdId());
        if (ids != null && ids.has(String.valueOf(bean.adPlat))) {
            extra.put("adId", ids.get(String.valueOf(bean.adPlat)).getAsString());
        }
        ad.applyNativeAd(context, new AvdCallBack() {
            @Override
            public void onAdLoaded(View adView, Avds_TongjiData tongjiData) {
                results.put(page, new NonStandardResult(bean, adView));
                pageDone.run();
            }

            @Override
            public void onAdclick(Avds_TongjiData tongjiData) {
            }

            @Override
            public void onError(String error, int code) {
                loadPage(context, page, candidates, index + 1, results, pageDone);
            }
        }, extra);
    }

    /** Report position of a level (levels count from 0). */
    protected String level2Position(int level) {
        return String.valueOf(level + 1);
    }

    /** Opens the entry's url. */
    protected void dealJumpStyleClick(Context context, NonStandardConfigBean.AdPlatBean adPlatBean) {
        if (adPlatBean == null || TextUtils.isEmpty(adPlatBean.getJumpUrl())) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adPlatBean.getJumpUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "dealJumpStyleClick: " + e.getMessage());
        }
    }

    public void onPause() {
        for (NativeAvd ad : mNativeAds) {
            if (ad instanceof NativeAvdChild) {
                ((NativeAvdChild) ad).onPause();
            }
        }
    }

    public void destroy() {
        for (NativeAvd ad : mNativeAds) {
            ad.destroy();
        }
        mNativeAds.clear();
        mNonSResultMap.clear();
    }
}
