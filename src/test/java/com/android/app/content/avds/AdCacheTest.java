package com.android.app.content.avds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.cache.InsertMiddleAdCacheManager;
import com.android.app.content.avds.cache.SplashHighCache;
import com.elnovan.wxdk.common.SpM;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad pools answer from what was put in them; AdShowPolicy answers from the pools. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest extends AdPaths {

    @After
    public void emptyPools() {
        while (SplashHighCache.fetchAdAt(0, false) != null) ;
        while (InsertMiddleAdCacheManager.removeBeanAt(0, false) != null) ;
    }

    private static ParallelAdBean bean(String ty, int plat, int price) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setTy(ty);
        bean.setAdPlat(plat);
        bean.setPrice(price);
        bean.setCodeId(1);
        bean.setApiLoadSuccessTime(System.currentTimeMillis());
        return bean;
    }

    /** A GDT splash loaded through the platform factory, put in the high splash pool. */
    private ParallelAdBean cacheSplash(int plat, int price) {
        SplashAvd ad = InitFactory.initAdFactory(app, 17).getAD(4);
        ad.applySplashAd(activity, callBack, container, adId("s" + price));
        idle();
        ParallelAdBean bean = bean("sdk", plat, price);
        SplashHighCache.putAvd(bean, ad);
        SplashHighCache.putAd(1, bean);
        return bean;
    }

    @Test
    public void splashPoolGivesTheDearestUsableAdAndDropsSpentOnes() {
        ParallelAdBean cheap = cacheSplash(17, 50);
        ParallelAdBean dear = cacheSplash(17, 90);
        ParallelAdBean notLoaded = bean("sdk", 17, 70);
        SplashHighCache.putAd(1, notLoaded);
        assertSame(dear, SplashHighCache.getAdAt(1));
        SplashHighCache.getCachedAvd(dear).destory();
        assertSame(cheap, SplashHighCache.getAdAt(1));
        assertTrue(SplashHighCache.getCount() == 2);
    }

    @Test
    public void whitelistedUserGetsOnlyJdOrManufacturerAds() {
        cacheSplash(17, 90);
        ParallelAdBean jd = cacheSplash(72, 40);
        SpM.put(app, "adConfig", "ad_user_type", "白名单");
        assertSame(jd, SplashHighCache.getAdAt(1));
    }

    @Test
    public void insertPoolKeepsKsAdsFromAppAndShortcutStarts() {
        ParallelAdBean ks = bean("api", 48, 90);
        ParallelAdBean gdt = bean("api", 17, 50);
        InsertMiddleAdCacheManager.addBean(0, gdt);
        InsertMiddleAdCacheManager.addBean(0, ks);
        assertSame(ks, InsertMiddleAdCacheManager.getBean(1));
        assertSame(gdt, InsertMiddleAdCacheManager.getBean(2));
        assertSame(gdt, InsertMiddleAdCacheManager.getBean(3));
    }

    @Test
    public void pooledAdIsNotUsableElsewhereUntilTakenOut() {
        ParallelAdBean bean = cacheSplash(17, 90);
        SplashAvd ad = SplashHighCache.getCachedAvd(bean);
        assertFalse(AdShowPolicy.isSplashUsable(ad));
        SplashHighCache.fetchAd(bean, false);
        assertTrue(AdShowPolicy.isSplashUsable(ad));
        assertFalse(ad.hasDestroyed);
    }

    @Test
    public void insertCacheIsReportedWhileAPoolHoldsABean() {
        assertFalse(AdShowPolicy.hasInsertCache());
        InsertMiddleAdCacheManager.addBean(0, bean("api", 17, 50));
        assertTrue(AdShowPolicy.hasInsertCache());
    }
}
