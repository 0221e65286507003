package com.android.app.content.avds.config;

import android.content.Context;

import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.util.List;

/**
 * Posts the result of a splash load (the winner and the API ads) to the server.
 */
public class AdResultReporter {

    private static final AdResultReporter INSTANCE = new AdResultReporter();

    public static AdResultReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String probeId, ParallelAdBean best, List<ParallelAdBean> apiBeans,
                       boolean useCacheConfig, boolean preloadFlag) {
        ParellelAdResultBean result = new ParellelAdResultBean(probeId, useCacheConfig, preloadFlag);
        if (best != null) {
            result.getAdResults().add(new ParellelAdResultBean.AdResult(best, true));
        }
        if (apiBeans != null) {
            for (ParallelAdBean bean : apiBeans) {
                if (bean != null && bean != best) {
                    result.getAdResults().add(new ParellelAdResultBean.AdResult(bean, false));
                }
            }
        }
        NetRequestUtil.postParallelAdResult(context, result);
    }
}
