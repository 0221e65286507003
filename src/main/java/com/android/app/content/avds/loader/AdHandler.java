package com.android.app.content.avds.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One loading worker of a ParallelAdManager. For a bean (message 1000) it makes the platform's ad
 * object, starts its load and tells the manager handler the result: 1001 timeout, 1002 filled,
 * 1003 not filled.
 */
class AdHandler extends Handler {

    /** Per-ad timeout when the bean gives none. */
    private static final int DEFAULT_TIMEOUT = 5000;

    private final ParallelAdManager manager;
    private final Context context;

    AdHandler(ParallelAdManager manager, Looper looper, Context context) {
        super(looper);
        this.manager = manager;
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != 1000 || !(msg.obj instanceof ParallelAdBean)) {
            return;
        }
        final ParallelAdBean adBean = (ParallelAdBean) msg.obj;
        manager.adBeanHandlerMap.put(adBean, this);
        Object ad = null;
        try {
            AvdsFactory factory = InitFactory.initAdFactory(context, adBean.getAdPlat());
            if (factory != null) {
                ad = factory.getAD(manager.getAdType());
            }
        } catch (Throwable e) {
            LogUtil.warn(manager.logTag, "AdHandler: create ad failed, " + e.getMessage() + ", " + adBean);
        }
        if (ad == null) {
            report(1003, adBean);
            return;
        }
        manager.adObjectMap.put(adBean, ad);
        int timeout = adBean.getOut_time() > 0 ? adBean.getOut_time() : DEFAULT_TIMEOUT;
        manager.managerHandler.sendMessageDelayed(manager.managerHandler.obtainMessage(1001, adBean), timeout);
        final AvdParallelCallBack showCallBack = manager.createCallBack(context, manager.adPosition, adBean, ad);
        AvdParallelCallBack loadCallBack = new AvdParallelCallBack() {
            @Override
            public void onAdDismissed() {
                showCallBack.onAdDismissed();
            }

            @Override
            public void onAdDismissed(int type) {
                showCallBack.onAdDismissed(type);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> params) {
                if (action == 1001) {
                    manager.loadedAdBeans.add(adBean);
                    report(1002, adBean);
                } else if (action == 1002) {
                    report(1003, adBean);
                }
                showCallBack.onAdHandle(action, params == null ? new HashMap<>() : params);
            }
        };
        Map<String, Object> extra = new HashMap<>();
        extra.put("adId", adBean.getAdId());
        try {
            manager.loadAd(context, loadCallBack, null, extra, ad, adBean);
        } catch (Throwable e) {
            LogUtil.warn(manager.logTag, "AdHandler: load failed, " + e.getMessage() + ", " + adBean);
            report(1003, adBean);
        }
    }

    private void report(int what, ParallelAdBean adBean) {
        Handler managerHandler = manager.managerHandler;
        if (managerHandler != null) {
            managerHandler.sendMessage(managerHandler.obtainMessage(what, adBean));
        }
    }
}
