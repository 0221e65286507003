package com.galtenor.kxqp.splash.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of one parallel ad load, posted to the server (tryAgain 1 on a resend): the session's
 * probe id, whether the cached config was used or the load timed out, and each ad's result.
 */
public class ParellelAdResultBean {

    private int tryAgain;
    private String probeId;
    private int useCacheConfig;
    private int preload;
    private long firstTime;
    private List<AdResult> adResults = new ArrayList<>();

    public ParellelAdResultBean(String probeId, boolean useCacheConfig, boolean preload) {
        this.probeId = probeId;
        this.useCacheConfig = useCacheConfig ? 1 : 0;
        this.preload = preload ? 1 : 0;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setTryAgain(int tryAgain) {
        this.tryAgain = tryAgain;
    }

    public List<AdResult> getAdResults() {
        return adResults;
    }

    /** The result of one ad: platform, id, type ("sdk"/"api"), price and whether it won. */
    public static class AdResult {
        private final int adPlat;
        private final String adId;
        private final String ty;
        private final int price;
        private final int win;

        public AdResult(ParallelAdBean bean, boolean win) {
            adPlat = bean.getAdPlat();
            adId = bean.getAdId();
            ty = bean.getTy();
            price = bean.getPrice();
            this.win = win ? 1 : 0;
        }
    }
}
