/*
 * Picks, builds and caches ad-platform factory objects keyed by an integer platform id, and holds
 * the preference key names and per-SDK jar settings used around them. initAdFactory is the entry
 * point: it returns a factory cached in avdsFactoryMap or calls getFactoryByType. getFactoryByType
 * maps the id to a jar name and a factory class name, first from FactoryData rows and then from a
 * built-in switch, loads the class by reflection (loading or reloading the dynamic jar when
 * needed) and calls its static getInstance. The new factory is checked against jar version floors,
 * configured and told to start its SDK, and it can still be dropped if that start is pending or
 * the personal-ads rule blocks it. Only non-null results are cached, so a rejected id is tried
 * again on later calls.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.share.ShareUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AlbumLoader;
import com.galtenor.kxqp.util.ReflectUtil;
import com.galtenor.kxqp.util.UmengInitHelper;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.ActivityCheck;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.RomChecker;
import com.elnovan.wxdk.process.CP;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static, so the factory cache, the total counters and loadKsJar are shared by
 * every caller in the process.
 */
public class InitFactory {
    private static final String TAG = "InitFactory";
    private static final String ASSET_YIN_LIAN_NAME = "data.bin";
    private static final String ASSET_BD_NAME = "bdxadsdk.jar";
    private static final String ASSET_KS_NAME = "ksad_common_encrypt_image.png";
    private static final String ASSET_ZM_NAME = "applist.json";
    private static final String ASSET_PTG_NAME = "ptg_api_logo.png";
    private static final String ASSET_MEISHU_NAME = "ad_mate_error.png";
    private static final String ASSET_VIVO_NAME = "vivo_module_banner_close.png";
    private static final String ASSET_JINGDONG_NAME = "jad_click.json";
    private static final String ASSET_TANX_NAME = "orange.json";
    private static final String ASSET_FUSION_NAME = "fusv1.jar";
    private static final String ASSET_OPPO_NAME = "libscorpion_bin.so";
    private static final String ASSET_HONOR_NAME = "hihonor/remoteconfig_urls.xml";
    private static final String ASSET_GDT_NAME = "gdt_plugin/gdtadv2.jar";
    private static final String ASSET_JRTT_NAME = "na.czl";
    private static final String ASSET_NOAH_NAME = "noah_render_global_protocol";
    /**
     * Minimum jar versions per SDK; checkNeedLimitLoadJar enforces only the ZM, JD and JRTTNEW
     * values, and the rest reach callers through DYNAMIC_JARS and getLimitedVersion.
     */
    private static final int JAR_KS_LIMITED_VER = 31;
    private static final int JAR_JRTTNEW_LIMITED_VER = 107;
    private static final int JAR_MEISHU_LIMITED_VER = 10;
    private static final int JAR_BD_LIMITED_VER = 95;
    private static final int JAR_TOPON_LIMITED_VER = 18;
    private static final int JAR_MM_VER = 2;
    private static final int JAR_PTG_LIMITED_VER = 5;
    private static final int JAR_VIVO_LIMITED_VER = 1;
    private static final int JAR_JD_LIMITED_VER = 53;
    private static final int JAR_TANX_LIMITED_VER = 15;
    private static final int JAR_ZM_LIMITED_VER = 77;
    private static final int JAR_HONOR_LIMITED_VER = 1;
    private static final int JAR_GDTNEW_LIMITED_VER = 97;
    private static final int JAR_NOAH_LIMITED_VER = 1;
    private static final int JAR_UMENG_LIMITED_VER = 9;
    private static final int JAR_JD_PAY_LIMITED_VER = 4;
    /**
     * Jar keys passed to InitialData when a dynamic jar is loaded or reloaded, and used as keys of
     * DYNAMIC_JARS; oppo, oppoOperate, wx, gdtnew2, gdtTemplet and yinLianPay have no entry there.
     */
    public static final String JAR_NAME_KS = "ks";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_JINGDONG = "jingdong";
    public static final String JAR_NAME_MMOB = "mmob";
    public static final String JAR_NAME_TOPON = "topon";
    public static final String JAR_NAME_PTG = "ptg";
    public static final String JAR_NAME_VIVO = "vivo";
    public static final String JAR_NAME_FUSION = "fusion";
    public static final String JAR_NAME_OPPO = "oppo";
    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";
    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_HONOR = "honor";
    public static final String JAR_NAME_MEISHU = "meishu";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2";
    public static final String JRTT_NEW_NAME = "jrttnew";
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet";
    public static final String JAR_NAME_YINLIAN = "yinLianPay";
    public static final String JAR_NAME_SIGMOB = "sigmob";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_TANX = "tanx";
    public static final String JAR_NAME_UMENG = "umeng";
    public static final String JAR_NAME_NOAH = "noah";
    /**动态三方jar到对应平台关系*/
    public static final Map<String, AdJarBean> DYNAMIC_JARS = new HashMap<String, AdJarBean>() {

        {
            // Each entry is (enable, minimum version, asset file name); fusion and sigmob have
            // version 0, and mmob, umeng, topon, sigmob and jdpay have no asset name, so
            // getSdkAssetFileName returns null for them.
            put(JAR_NAME_KS, new AdJarBean(true, JAR_KS_LIMITED_VER, ASSET_KS_NAME));
            put(JAR_NAME_GDTNEW, new AdJarBean(false, JAR_GDTNEW_LIMITED_VER, ASSET_GDT_NAME));
            put(JAR_NAME_BAI_DU, new AdJarBean(true, JAR_BD_LIMITED_VER, ASSET_BD_NAME));
            put(JRTT_NEW_NAME, new AdJarBean(false, JAR_JRTTNEW_LIMITED_VER, ASSET_JRTT_NAME));
            put(JAR_NAME_JINGDONG, new AdJarBean(true, JAR_JD_LIMITED_VER, ASSET_JINGDONG_NAME));
            put(JAR_NAME_ZM, new AdJarBean(true, JAR_ZM_LIMITED_VER, ASSET_ZM_NAME));
            put(JAR_NAME_TANX, new AdJarBean(false, JAR_TANX_LIMITED_VER, ASSET_TANX_NAME));
            put(JAR_NAME_FUSION, new AdJarBean(true, 0, ASSET_FUSION_NAME));
            put(JAR_NAME_MMOB, new AdJarBean(true, JAR_MM_VER, null));
            put(JAR_NAME_UMENG, new AdJarBean(true, JAR_UMENG_LIMITED_VER, null));
            put(JAR_NAME_TOPON, new AdJarBean(false, JAR_TOPON_LIMITED_VER, null));
            put(JAR_NAME_HONOR, new AdJarBean(false, JAR_HONOR_LIMITED_VER, ASSET_HONOR_NAME));
            put(JAR_NAME_MEISHU, new AdJarBean(true, JAR_MEISHU_LIMITED_VER, ASSET_MEISHU_NAME));
            put(JAR_NAME_PTG, new AdJarBean(true, JAR_PTG_LIMITED_VER, ASSET_PTG_NAME));
            put(JAR_NAME_VIVO, new AdJarBean(false, JAR_VIVO_LIMITED_VER, ASSET_VIVO_NAME));
            put(JAR_NAME_NOAH, new AdJarBean(false, JAR_NOAH_LIMITED_VER, ASSET_NOAH_NAME));
            put(JAR_NAME_SIGMOB, new AdJarBean(false, 0, null));
            put(JAR_NAME_JD_PAY, new AdJarBean(false, JAR_JD_PAY_LIMITED_VER, null));
        }
    };

    public static class AdJarBean{

        /**
         * Values are stored as given with no checks; assetsName may be null.
         */
        public AdJarBean(boolean enable, int limitVersion, String assetsName){
            this.enable = enable;
            this.limitVersion = limitVersion;
            this.assetsName = assetsName;
        }

        @Override
        public String toString() {
            // Single-line log form, e.g. the ks entry prints "{ enable : true limitVersion : 31
            // assetsName : ksad_common_encrypt_image.png}".
            return "{ " +
                    "enable : " + enable +
                    " limitVersion : " + limitVersion +
                    " assetsName : " + assetsName +
                    "}";
        }

        public boolean enable;//是否可用
        public int limitVersion;//三方加载最低版本限制
        public String assetsName;//三方对应的assets的文件名
    }

    public static int getLimitedVersion(String jarName){
        // A name with no entry gives 0, the same as an entry whose floor is 0; e.g. "ks" gives 31,
        // while "fusion" and "oppo" both give 0.
        int limitVer = 0;
        AdJarBean avdsJarBean = DYNAMIC_JARS.get(jarName);
        if(avdsJarBean != null){
            limitVer = avdsJarBean.limitVersion;
        }
        return limitVer;
    }

    /**
     * Preference key names shared with other code; nothing in this class reads or writes them.
     */
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022";

    public static final String KEY_BDCC = "bdallice";

    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_REWARD_SETTING = "lookActivity";

    //关于广告开关控制使用的参数
    public static final String KEY_BANNER_NAME = "bl";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_ICON_NAME = "ic";
    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";

    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_INTERSTITIAL_NAME = "interstitial";

    public static final String KEY_SPLASH_TAG = "sp";
    public static final String KEY_REWARD = "reward_";
    public static final String KEY_BID = "bid";
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_SP_TOTAL = "sp_total";
    /**
     * Public mutable totals that start at 1; this class never changes them.
     */
    public static int b_total = 1;
    public static int sp_total = 1;
    public static int ch_total = 1;
    public static int sp_app_total = 1;
    public static String KEY_SP_APP_TOTAL = "sp_app_total";
    public static String KEY_SPLASH_APP_NAME = "al";
    /**
     * Written only by the ks branch of getFactoryByType: false when the one-hour window blocks
     * loading, true when loading goes ahead.
     */
    public static boolean loadKsJar = false;
    public static final String KEY_CH_TOTAL = "ch_total";

    public static final String KEY_BAN_SC_TIME = "scti";

    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_LASTTIME = "lasttime";

    public static final String KEY_POS = "pos";
    public static final String KEY_CH = "ch";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_TIME = "time";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CON = "con";

    public static final String ADSP_NAME = "adSwitcher";

    public static final String ADTIMESP_NAME = "adSwitcherTime";

    /**
     * 广告平台，缓存下来的平台对应的广告工厂
     */
    private static Map<Integer, AvdsFactory> avdsFactoryMap = new ConcurrentHashMap<Integer, AvdsFactory>();

    /**
     * 在主线程使用
     *
     * @param adPlatId 广告平台id
     */
    public static AvdsFactory initAdFactory(Context context, int adPlatId) {
        // Returns null for -1 and for 34 without touching the cache; any other id is looked up in
        // avdsFactoryMap first.
        LogUtil.debug(TAG, "1 initAdFactory: ");
        if (adPlatId == -1) {
            return null;
        }
        //新策略的banner 对应这个id 统一返回null
        if (adPlatId == 34) {
            LogUtil.debug(TAG, "initAdFactory: bannerNewPolicy");
            return null;
        }
        // On a cache hit nothing else runs, so the Umeng setup and thread check below apply only
        // to misses.
        AvdsFactory avdsFactory = avdsFactoryMap.get(adPlatId);
        LogUtil.debug(TAG, "initAdFactory contains : " + (avdsFactory != null) + ", " + adPlatId);
        if (avdsFactory == null) {
            LogUtil.debug(TAG, "start initAdFactory: " + adPlatId);
            // Umeng preInit and init run before the factory is built, on every miss for 116 or
            // 117, even a miss off the main thread where no factory is then made.
            if(adPlatId == 116 || adPlatId == 117 ){//友盟平台先做初始化准备
                UmengInitHelper.preInit(context);
                UmengInitHelper.init(context);
            }
            //非主线程只创建id不小于1000的工厂
            if (adPlatId >= 1000 || Looper.myLooper() == Looper.getMainLooper()) {
                // The cached factory is built from the application context, not from the caller's
                // context.
                avdsFactory = getFactoryByType(context.getApplicationContext(), adPlatId);//初始化Factory
                if (avdsFactory != null) {
                    // A null result is not cached, so the next call for the same id tries to build
                    // it again.
                    avdsFactoryMap.put(adPlatId, avdsFactory);
                }
                LogUtil.debug(TAG, "end initAdFactory: " + adPlatId + ", " + avdsFactory);
            }
        }
        LogUtil.debug(TAG, "2 initAdFactory: ");
        return avdsFactory;
    }

    /**
     * 根据广告平台id创建对应的广告工厂
     */
    public static AvdsFactory getFactoryByType(Context context, int type) {
        // Every rejection returns null instead of throwing, and the method itself does no caching;
        // callers that want reuse go through initAdFactory.
        LogUtil.debug(TAG, "getFactoryByType type : " + type + " context : " + context);
        // In the due-free-pay state, no factory is built until that state has been entered.
        if(ActivityCheck.isDueFreePay(context)){
            if(!ActivityCheck.hasEnteredInDueFreePay(context)) {
                LogUtil.debug(TAG, "getFactoryByType checkIsFirstEnterInDueFreePay");
                return null;
            }
        }
        // Set once from the application context so that ReflectUtil.loadClass has a loader to
        // search.
        if (ReflectUtil.classLoader == null) {
            ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }
        String jarname = null;
        String factoryname = "";
        // Each row holds "con" (platform id as decimal text), "jn" (jar name) and "jf" (factory
        // class name); the first row whose con equals the id wins and the switch below is skipped,
        // so a row overrides the built-in mapping.
        ArrayList<HashMap<String, String>> factoryitems = FactoryData.getFactoryData(false, context);
        int length = factoryitems.size();
        boolean foundone = false;
        for (int i = 0; i < length; i++) {//从内置数组中获取该位置的广告所在的jar包和对应的广告工厂全路径名的map
            HashMap<String, String> hm = factoryitems.get(i);
            String value = hm.get("con");
            if (Integer.valueOf(type).toString().equals(value)) {//找到该平台对应的广告工厂
                jarname = hm.get("jn");
                factoryname = hm.get("jf");
                foundone = true;
                break;
            }
        }

        // Built-in mapping used only when no row matched; an unlisted id below 1000 leaves
        // factoryname as "" and ends in null at the emptiness check.
        if (!foundone) {//没有找到该平台对应的广告工厂
            LogUtil.debug(TAG, "type:_" + type);
            switch (type) {
                case 1:
                case 100:
                case 101:
                    jarname = JAR_NAME_BAI_DU;
                    // The bd branch prepares GameUtil and deletes the cached dex and so files each
                    // time it runs, before the class is loaded.
                    GameUtil.getInstance().prepare(context);
                    factoryname = "com.android.app.content.avds.baidu.BdFactory";
                    deleteBaiduDynamicFile(context);
                    break;
                case 108:
                case 109:
                    jarname = JAR_NAME_VIVO;
                    factoryname = "com.android.app.content.vivo.VivoFactory";
                    break;
                case 17:
                    jarname = JAR_NAME_GDTNEW;
                    factoryname = "com.android.app.content.avds.guangdiantongnew.GdtnewFactory";
                    break;
                case 33:
                    jarname = JAR_NAME_GDTNEW;
                    factoryname = "com.android.app.content.avds.gdttempletnativead_new.GdtnewFactory";
                    break;
                case 36:
                    jarname = JAR_NAME_GDTNEW;
                    factoryname = "com.android.app.content.avds.guangdiantong2_new.GdtnewFactory";
                    break;
                case 91:
                case 123:
                case 80:
                case 86:
                    jarname = JAR_NAME_GDTNEW;
                    factoryname = "com.android.app.content.avds.guangdiantong3_new.GdtnewFactory";
                    break;
                case 37://新版穿山甲
                case 38://新版穿山甲
                case 39://新版穿山甲
                case 40://新版穿山甲
                case 41://新版穿山甲
                case 42://新版穿山甲
                case 43://新版穿山甲
                case 44://新版穿山甲
                case 45://新版穿山甲
                case 46://新版穿山甲
                case 47://新版穿山甲
                case 49://新版穿山甲
                    jarname = JRTT_NEW_NAME;
                    factoryname = "com.android.app.content.avds.jrttnew.JrttNewFactory37";
                    break;
                case 85:
                case 31:
                case 124:
                    jarname = JRTT_NEW_NAME;
                    // Below API 24 factoryname stays "", so ids 85, 31 and 124 (and 71 below) give
                    // null there.
                    if (Build.VERSION.SDK_INT >= 24) {
                        factoryname = "com.android.app.content.avds.jrttnew.JrttNewFactory";
                    }
                    break;
                case 71:
                    jarname = JRTT_NEW_NAME;
                    if (Build.VERSION.SDK_INT >= 24) {
                        factoryname = "com.android.app.content.avds.jrttnew.JrttNewRenderFactory";
                    }
                    break;
                case 70:
                case 90:
                case 79:
                case 88:
                case 89:
                    jarname = JAR_NAME_JINGDONG;
                    factoryname = "com.android.app.content.jingdong.JingdongFactory";
                    break;
                case 72://京东渲染使用新的工厂
                    jarname = JAR_NAME_JINGDONG;
                    factoryname = "com.android.app.content.jingdong.JDRenderFactory";
                    break;
                case 129:
                case 140:
                    jarname = JAR_NAME_SIGMOB;
                    factoryname = "com.android.app.content.sigmob.SigMobFactory";
                    break;
                case 133://美数广告
                case 134://美数广告
                    jarname = JAR_NAME_MEISHU;
                    factoryname = "com.android.app.content.meishu.MeishuFactory";
                    break;
                case 135://ptg广告
                case 136://ptg广告
                    jarname = JAR_NAME_PTG;
                    factoryname = "com.android.app.content.ptg.PtgFactory";
                    break;
                case 93:
                    //需要gdt工厂可用
                    if (initAdFactory(context, 17) == null) {
                        factoryname = null;
                    } else {
                        factoryname = "com.android.app.content.fusion.FusionFactory";
                    }
                    jarname = JAR_NAME_FUSION;
                    break;
                case 113:
                case 112:
                case 125:
                    //需要穿山甲、京东、百度、gdt工厂都可用
                    AvdsFactory jrttFactory = initAdFactory(context, 31);
                    AvdsFactory jdFactory = initAdFactory(context, 70);
                    AvdsFactory bdFactory = initAdFactory(context, 1);
                    AvdsFactory gdtFactory = initAdFactory(context, 17);
                    boolean adLoadPerstatus = jrttFactory != null || Build.VERSION.SDK_INT < 24;
                    if (adLoadPerstatus && jdFactory != null && bdFactory != null && gdtFactory != null) {
                        factoryname = "com.android.app.content.topon.ToponFactory";
                    } else {
                        factoryname = null;
                    }
                    // The literal has the same value as JAR_NAME_TOPON.
                    jarname = "topon";
                    break;
                case 131://原生广告
                case 132://原生广告
                    // jarname stays null, so a class that is not already loadable is not fetched
                    // from any jar.
                    factoryname = "com.android.app.content.own.OwnPageFactory";
                    break;
                case 119:
                case 120:
                case 121:
                case 122:
                    jarname = JAR_NAME_OPPO;
                    factoryname = "com.android.app.content.oppo.OppoFactory";
                    break;
                case 1030: //(卓盟相关)
                case 1031: //(卓盟相关)
                case 1032: //(卓盟相关)
                case 1033: //(卓盟相关)
                case 1034: //(卓盟相关)
                case 1035: //(卓盟相关)
                case 1036: //(卓盟相关)
                case 1037: //(卓盟相关)
                case 1038: //(卓盟相关)
                case 1039: //(卓盟相关)
                case 1040: //(卓盟相关)
                case 1041: //(卓盟相关)
                case 1042: //(卓盟相关)
                case 1043: //(卓盟相关)
                case 1044: //(卓盟相关)
                case 1045: //(卓盟相关)
                case 1046: //(卓盟相关)
                case 1047: //(卓盟相关)
                case 1048: //(卓盟相关)
                case 1049: //(卓盟相关)
                case 1050: //(卓盟相关)
                    jarname = JAR_NAME_ZM;
                    factoryname = "com.android.app.content.avds.zhuomeng.ZmMFFactory";
                    break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    jarname = JAR_NAME_ZM;
                    factoryname = "com.android.app.content.avds.zhuomeng.ZmFactory";
                    break;
                case 127:
                case 128:
                    jarname = JAR_NAME_HONOR;
                    factoryname = "com.android.app.content.honor.HonorFactory";
                    break;
                case 48:
                case 76:
                case 126:
                    // Loading is skipped while the stored limit time is within one hour in either
                    // direction; e.g. a limit 20 minutes ago gives 1,200,000 < 3,600,000 ms, so
                    // null, while one 2 hours ago lets loading go ahead.
                    if (Math.abs(System.currentTimeMillis() - AppContextHolder.getAdLimitTime(context)) < 60 * 60 * 1000) {
                        loadKsJar = false;
                        return null;//一小时内不再加载
                    } else {
                        loadKsJar = true;
                    }
                    jarname = JAR_NAME_KS;
                    factoryname = "com.android.app.content.ks.KsFactory";
                    break;
                case 141://noah广告
                case 142://noah广告
                    jarname = JAR_NAME_NOAH;
                    factoryname = "com.android.app.content.noah.NoahFactory";
                    break;
                case 116:
                case 117:
                    jarname = JAR_NAME_UMENG;
                    factoryname = "com.android.app.content.umeng.UMengFactory";
                    break;
                default:
                    //其余不小于1000的id都使用卓盟工厂
                    if (type >= 1000) {
                        jarname = JAR_NAME_ZM;
                        factoryname = "com.android.app.content.avds.zhuomeng.ZmFactory";
                    }
                    break;
            }
        }
        // A row can hold the text "null" as its class name, and the switch can leave it Java null
        // or ""; every one of these gives null.
        if (TextUtils.isEmpty(factoryname) || "null".equalsIgnoreCase(factoryname)) {
            return null;
        }

        Log.d(TAG, "getFactoryByType factoryName : " + factoryname + " type : " + type);
        // The class is tried from the current loaders first; only on a miss, and only when a jar
        // name is known, is the jar loaded before one more try.
        Class<?> aClass = ReflectUtil.loadClass(factoryname);//获取广告工厂class对象
        LogUtil.debug(TAG, "getFactoryByType jarName : " + jarname + " aClass : " + aClass);
        if (aClass == null) {
            if (!TextUtils.isEmpty(jarname)) {//广告工厂是动态加载的
                InitialData.getInstance(context).loadDynamicJar(jarname, factoryname);//加载外部jar包
            }
            aClass = ReflectUtil.loadClass(factoryname);//重新加载一次外部jar包中的类
        }

        LogUtil.debug(TAG, "getFactoryByType jarName : " + jarname + " factoryName :  " + factoryname + " aClass : " + aClass);
        // A jrttnew factory is refused unless MainServerManager can also be loaded.
        if (JRTT_NEW_NAME.equals(jarname) && aClass != null) {
            Class<?> sdkClass = ReflectUtil.loadClass("com.bytedance.pangle.servermanager.MainServerManager");
            LogUtil.debug(TAG, "getFactoryByType MainServerManager : " + sdkClass);
            if (sdkClass == null) {
                Log.e(TAG, "getFactoryByType MainServerManager is null");
                return null;
            }
        }

        // For gdtnew, a missing WXAPIFactory is only logged; the result is the same either way.
        if (JAR_NAME_GDTNEW.equals(jarname)) {
            Class<?> sdkClass = ReflectUtil.loadClass("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Log.d(TAG, "getFactoryByType: WXAPIFactory = " + sdkClass);
            if(sdkClass == null){
                Log.d(TAG, "getFactoryByType: " + PayType.getPayByType(context, 5));
            }
        }

        if (aClass == null) {
            return null;
        }
        // When InitialData reports the jar as out of date, CP.notifyReload is called before the
        // jar is reloaded; aClass keeps the class already loaded above.
        boolean needReload = InitialData.needReloadJar(context, jarname);
        if (needReload) {
            CP.notifyReload(context);
            InitialData.getInstance(context).reloadDynamicJar(context, jarname, factoryname, null);//重新加载需要更新的jar包
        }

        AvdsFactory avdsFactory = null;
        // 72 and 89 also map to jingdong factories but are not in this set, so they use the
        // one-argument getInstance and skip the early setPersonalStatus.
        boolean isJingdong = type == 70 || type == 79 || type == 90 || type == 88;
        // No switch case covers 81 to 84, so these ids get a factory only through a FactoryData
        // row.
        boolean isZmUnion = type == 81 || type == 82 || type == 83 || type == 84;
        //以下平台使用带平台id的getInstance
        boolean needInitSuccess =
                (type >= 37 && type <= 49 && type != 48)//穿山甲
                || isJingdong
                || type == 31 || type == 85
                || isZmUnion
                || type == 100 || type == 101
                || type == 80 || (type == 86|| type == 91|| type == 123)
                || type == 1
                || type > 1000
            ;
        if (needInitSuccess) {
            avdsFactory = (AvdsFactory) ReflectUtil.invokeStaticMethod(new Class[]{Context.class, int.class}, new Object[]{
                    context, type}, "getInstance", aClass);
        }

        // When the two-argument call yields null, or was not tried, getInstance(Context) is used.
        if (avdsFactory == null) {
            avdsFactory = (AvdsFactory) ReflectUtil.invokeStaticMethod(new Class[]{Context.class}, new Object[]{context},
                    "getInstance", aClass);
        }
        if (avdsFactory != null) {
            // A jar below its version floor is refused before any setup runs on the factory.
            boolean limited = checkNeedLimitLoadJar(jarname, avdsFactory);
            if (limited) {
                return null;
            }
            // Platform id and application are set before initSdk, so the SDK start can use them.
            avdsFactory.setAdPlatId(type);
            avdsFactory.setApplication(AppContextHolder.getApplication());
            // The privacy setting defaults to true when it has never been stored.
            boolean status = SpM.getBoolean(context, "app_info", "privacy_setting_status", true);
            // These ids get the personal status before initSdk; every factory that passes the init
            // check gets it again afterwards.
            if (isJingdong || isZmUnion || type == 93) {
                avdsFactory.setPersonalStatus(status);
            }
            // For OPPO platform ids, the WeChat API level is only logged and tracked; it does not
            // affect the result.
            if (AvdsFactory.isOppoPlat(type)) {
                int wxAppSupportAPI = ShareUtil.getWXAppSupportAPI(context);
                Log.d(TAG, "getFactoryByType: wxAppSupportAPI = " + wxAppSupportAPI);
                BiManager.INSTANCE.track("da_wx_support_api", wxAppSupportAPI);
            }
            avdsFactory.initSdk(context);
            // A factory that reports its SDK start as not yet finished gives null; since null is
            // not cached, a later initAdFactory call builds it again.
            if (avdsFactory.supportCheckSdkInitResult() && !avdsFactory.hasInitSdkSuccess()) {
                avdsFactory = null;//sdk尚未初始化完成
                Log.d(TAG, "initAdFactory: " + type + " init ing... " + "default set null.");
            } else {
                // The factory is refused only when the privacy setting is off, setPersonalStatus
                // returns false and the first installed version is at least diffVer; e.g. version
                // 822 is refused when diffVer is 820 but kept on a special ROM where diffVer is
                // 824.
                boolean b = avdsFactory.setPersonalStatus(status);
                int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
                int diffVer = RomChecker.isSpecialRom() || RomChecker.isOtherSpecialRom() ? 824 : 820;
                LogUtil.debug(TAG, "getFactoryByType: limitPersonalAds = " + b + ", type = "
                        + type + ", adsFactory = " + avdsFactory + ", status = " + status + ", first = "
                        + firstApkVersion + ", diffVer = "
                        + diffVer);
                //个性化开关关闭时不返回工厂
                if (!status && !b && firstApkVersion >= diffVer) {
                    LogUtil.debug(TAG, "getFactoryByType: personal switch is closed "+ type);
                    return null;
                }
            }
        }
        LogUtil.debug(TAG, "getFactoryByType: adsFactory = " + avdsFactory
                + (avdsFactory != null ? ", adPlat = " + avdsFactory.getAdPlatId() : "")
                + ", type = " + type + ", " + jarname);
        return avdsFactory;
    }

    /**
     * 检测限制版本
     */
    public static boolean checkNeedLimitLoadJar(String jarName, AvdsFactory avdsFactory) {
        // An empty or null jar name means no floor, so false.
        if (TextUtils.isEmpty(jarName)) {
            return false;
        }
        int selfVer = 0;
        int sdkLimitedVersion = 0;
        try {
            // A non-numeric or null version throws NumberFormatException, which is caught and
            // leaves selfVer at 0, so no limit applies; e.g. zm "70" gives 70 < 77, true, and "77"
            // gives false.
            selfVer = Integer.parseInt(avdsFactory.getJarVersion());
            switch (jarName) {
                case JAR_NAME_ZM:
                    sdkLimitedVersion = JAR_ZM_LIMITED_VER;
                    break;
                case JAR_NAME_JINGDONG:
                    sdkLimitedVersion = JAR_JD_LIMITED_VER;
                    break;
                case JRTT_NEW_NAME:
                    sdkLimitedVersion = JAR_JRTTNEW_LIMITED_VER;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either value is 0 (no parsable version, or a jar other than zm, jingdong or jrttnew),
        // nothing is limited.
        if (selfVer > 0 && sdkLimitedVersion > 0) {
            return selfVer < sdkLimitedVersion;
        }
        return false;
    }

    /**
     * 删除百度动态下载的dex和so文件
     */
    private static void deleteBaiduDynamicFile(Context context){
        // Two fixed paths are removed, one under the app data dir and one under the files dir; any
        // failure is only printed and never reaches getFactoryByType.
        try {
            String dexPath = context.getApplicationInfo().dataDir
                    + File.separator + "app_baidu_ad_sdk"
                    + File.separator + "security_sdk_dex.jar";
            File bdDexFile = new File(dexPath);

            String soPath = context.getFilesDir()
                    + File.separator + "com.sofire.zlu"
                    + File.separator + "libzlusec3428.so";
            File bdSoFile = new File(soPath);
            LogUtil.debug(TAG, "deleteBaiduDynamicFile: filePath = " + dexPath
                    + ", exits = " + bdDexFile.exists() + ", " + soPath + ", " + bdSoFile.exists());
            // Each file is deleted only if it exists, so a missing file is skipped.
            if(bdDexFile.exists()){
                AlbumLoader.deleteFile(bdDexFile);
            }
            if(bdSoFile.exists()){
                AlbumLoader.deleteFile(bdSoFile);
            }
            LogUtil.debug(TAG, "deleteBaiduDynamicFile: bdDexFile = " + bdDexFile.exists() + ", "
                    + bdSoFile.exists());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Joins a preference name and an index, e.g. ("adSwitcher", 3) gives "adSwitcher_3"; the
     * offset is not range-checked.
     */
    public static String getPref(String sp_name, int offset) {
        return sp_name + "_" + offset;
    }

    /**
     * 获取sdk在assets中的文件名
     */
    public static String getSdkAssetFileName(String platName) {
        // Null for a name missing from DYNAMIC_JARS and for entries that have no asset, such as
        // "umeng".
        String fileName = null;
        AdJarBean avdsJarBean = DYNAMIC_JARS.get(platName);
        if (avdsJarBean != null) {
            fileName = avdsJarBean.assetsName;
        }
        return fileName;
    }
}
