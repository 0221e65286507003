/*
 * Holds the numeric ids that tag ad platforms and ad types, plus the base class that concrete ad
 * factories extend. A factory keeps the application context, its own platform id set through
 * setAdPlatId, and an optional link to a next factory, and it answers getAD for a given id. Most
 * other hooks here do nothing or return false, null or 0 until a subclass overrides them. The
 * static helpers sort platform ids into families by plain equality checks, and a static set built
 * once at class load decides which ids are cacheable.
 */
package com.android.app.content.avds;

import android.app.Application;
import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 广告平台工厂基类
 */
public abstract class AvdsFactory extends BaseAvd {
    public final String TAG = "AdsFactory";
    protected Context applictionContext;
    /**
     * Platform ids start here. They share the int space with the ADTYPE_* ad-type ids further down
     * but mean something else: 7 is both JD and ADTYPE_HYBRID, and 9 is both ADMOB and
     * ADTYPE_REWARD_PARALLEL, so a value must be read against the right family.
     */
    public static final int ADMOB = 9;
    public static final int WDJ = 2;
    public static final int BD = 1; // BD 百度
    public static final int BD_NO_JUMP = 100;
    public static final int BD_OPT = 101;
    public static final int ZH = 4;
    public static final int OWNBANNERTYPE = 3;
    public static final int CC = 11;
    public static final int AYD = 13;
    public static final int TOUTIAO_STREAM = 16;
    /**
     * 优量汇
     */
    public static final int GDT = 10;
    public static final int GDTNEW = 17;
    public static final int GDTNEW2 = 36;
    public static final int KX = 21;
    public static final int YC = 20;
    public static final int PP = 19;
    public static final int XF = 18;
    public static final int IT = 22;

    public static final int YZ = 23;
    public static final int LS = 24;
    public static final int HT = 25;
    public static final int LM = 26;
    public static final int AV = 27;
    public static final int ZM = 28;
    /**
     * 广点通开屏
     */
    public static final int GDTSPLASH = 29;
    public static final int JRTT_NEW = 31;
    public static final int ZY_ICON = 30;

    @Deprecated
    public static final int GDT_COMPETE_SPLASH = 32;
    public static final int GDT_TEMPLET = 33;
    public static final int BANNER_NEW_POLICY = 34;//横幅新策略
    public static final int BANNER_MAX = 9;//banner最大type
    public static final int REQUEST_ORDER_MAX = 4;
    public static final int JC = 5;//极成 激励 banner
    public static final int AL = 6;//阿里
    public static final int JD = 7;//京东
    public static final int FB = 8;//faceBook
    public static final int MT = 12;//芒推插屏
    public static final int YZX = 14;//游正系（包含易接易友）广告集合
    public static final int JRTT = 15;//今日头条
    public static final int ADTYPE_HYBRID = 7; //混合广告类型
    public static final int ADTYPE_ICON = 6; //icon广告
    public static final int ADTYPE_BANNER = 0; //banner广告
    public static final int ADTYPE_NATIVE = 1; //信息流广告
    public static final int ADTYPE_INTERSTITIAL = 2; //插屏广告
    public static final int ADTYPE_NATIVELIST = 3; //信息流列表广告
    public static final int ADTYPE_SPLASH = 4; //开屏幕广告
    public static final int ADTYPE_CPU = 5; // 游戏入口广告
    public static final int ADTYPE_REWARD = 8; // 激励广告
    public static final int ADTYPE_REWARD_PARALLEL = 9; // 激励广告Parallel
    public static final int AD_TYPE_CENTER_BANNER = 11; // 居中banner
    public static final int AD_TYPE_JIN_GANG = 10; // 金刚位广告
    public static final int AD_TYPE_MAX = 102;

    public static final int TANX = 81; //阿里
    public static final int TANX_RENDER = 82; //阿里自渲染
    public static final int TANX_FEED_RENDER = 83; //阿里自渲染信息流
    public static final int TANX_VERTICAL_FEED = 84; //阿里自渲染信息流

    public static final int JRTT_NEW_RENDER = 71; // 头条自渲染
    public static final int JRTT_NEW_SHAKE = 85; // 今日头条摇一摇激励视频广告
    public static final int GDT_NEW_SHAKE = 86; // 广点通摇一摇激励视频广告
    public static final int JRTT_MINI_GAME = 87; // 今日头条小游戏
    public static final int JD_RENDER_VIDEO = 88; // 京东渲染视频
    public static final int JD_RENDER_STYLE2 = 89; // 京东渲染
    public static final int JD_SHAKE = 90; // 京东摇一摇
    public static final int LX = 92; // 来信广告
    public static final int JD_RENDER_STYLE = 79; // 京东渲染
    public static final int FUSION = 93; // 聚合广告

    //报名
    public static final int NOAH = 141;
    public static final int NOAH_RENDER = 142;

    /*
    *   报名
    * */
    public static final int SIGMOB = 129;
    public static final int SIGMOB_RENDER = 140;

    public static final int JIAYIN = 61;//嘉寅
    public static final int MEISHU = 63;   //美数
    public static final int MEISHU_NEW = 133;   //美数
    public static final int MEISHU_RENDER = 134;   //美数渲染
    public static final int PTG = 135;   //葡萄科技
    public static final int PTG_RENDER = 136;   //葡萄科技

    public static final int OPPO = 119;
    public static final int OPPO_RENDER = 120;
    public static final int OPPO_N = 121;
    public static final int OPPO_RENDER_N = 122;

    public static final int UMENG = 116; //友盟
    public static final int UMENG_RENDER = 117; //友盟

    public static final int GDTNEW3 = 80;
    public static final int GDT_NEW_SHAKE2 = 91;
    public static final int JRTT_NEW_37 = 37;
    public static final int JRTT_NEW_38 = 38;
    public static final int JRTT_NEW_39 = 39;
    public static final int JRTT_NEW_40 = 40;
    public static final int JRTT_NEW_41 = 41;
    public static final int JRTT_NEW_42 = 42;
    public static final int JRTT_NEW_43 = 43;
    public static final int JRTT_NEW_44 = 44;
    public static final int JRTT_NEW_45 = 45;
    public static final int JRTT_NEW_46 = 46;
    public static final int JRTT_NEW_47 = 47;

    public static final int TOPON = 112;
    public static final int TOPON_RENDER = 113;

    public static final int VIVO = 108;
    public static final int VIVO_RENDER = 109;

    //华为
    public static final int HUAWEI = 66; //华为

    //小米 50
    public static final int MIMO = 50;

    public static final int DEFAULT_AD_TYPE = -1;

    public static final int JINGDONG = 70; //京东
    public static final int MINTEGRAL = 69; //Mintegral
    public static final int KLEVIN = 68; //klevin
    public static final int JINGDONG_RENDER = 72; //京东 render
    public static final int JRTT_NEW_TEMPLET = 49; // 今日头条模板渲染

    public static final int IQY = 73; //爱奇艺
    public static final int IQY_RENDER = 74; //爱奇艺 render

    public static final int KS = 48; //快手
    public static final int KS_RENDER = 76;
    public static final int KS_RENDER_SHAKE = 126;

    public static final int JUHE = 52;

    public static final int PLAT_BX_MAO = 78; //播星猫
    public static final int PLAT_XIAO_MAN = 77; //小满

    public static final int GDT_NEW_PLAT_FORM = 53;

    //接口转发可用渠道(s2s,华为系列也算一个渠道)
    public static final int S2S_LIMIT = 1000;
    public static final int S2S_XF_01 = 1001;
    public static final int S2S_XF_101 = 1101;
    public static final int S2S_IQY = 1059;
    public static final int S2S_IQY_RENDER = 1159;
    public static final int S2S_ZM = 1012;
    public static final int S2S_OPPO = 1056;
    public static final int S2S_OPPO_RENDER = 1156;
    public static final int S2S_HW = 1061;
    public static final int S2S_HW_RENDER = 1161;
    public static final int S2S_HW_70 = 1070;
    public static final int S2S_HW_170 = 1170;

    // 华为区间
    public static final int HONOR = 127;
    public static final int HONOR_RENDER = 128;

    //华为服务器内部转发区间
    public static final int S2S_ZM_MF_MIN = 1030;
    public static final int S2S_ZM_MF_MAX = 1050;
    public static final int S2S_ZM_MF_OPPO = 1030;

    public static final int JRTT_NEW_SHAKE2 = 124;

    public static final int GDT_NEW_SHAKE3 = 123;

    public static final int TOPON_RENDER_SHAKE = 125;
    public static final int CBX = 62;

    /**
     * Filled once in the static block below. This declaration must stay above that block, because
     * static initializers run in textual order and the block would otherwise find the set still
     * null. Keys are boxed Integers, which isCacheableAdPlat matches through autoboxing.
     */
    private static final Set<Integer> cacheableAdPlatList = new HashSet();

    // 新广告方式
    public static final int OWN_PAGE_AD = 131;// 自有广告.
    public static final int OWN_PAGE_AD_2 = 132;

    static {
        // 加入缓存广告
        cacheableAdPlatList.add(FUSION);
        cacheableAdPlatList.add(GDTNEW);
        cacheableAdPlatList.add(GDT_NEW_SHAKE);
        cacheableAdPlatList.add(GDT_NEW_SHAKE3);
        cacheableAdPlatList.add(KS);
        cacheableAdPlatList.add(KS_RENDER_SHAKE);
        cacheableAdPlatList.add(JRTT_NEW);
        cacheableAdPlatList.add(JRTT_NEW_SHAKE);
        cacheableAdPlatList.add(JRTT_NEW_SHAKE2);
        cacheableAdPlatList.add(JINGDONG_RENDER);
        cacheableAdPlatList.add(JD_RENDER_STYLE2);
        cacheableAdPlatList.add(JD_SHAKE);
        cacheableAdPlatList.add(JD_RENDER_STYLE);
        cacheableAdPlatList.add(S2S_IQY);
        cacheableAdPlatList.add(S2S_IQY_RENDER);
        cacheableAdPlatList.add(S2S_XF_01);
        cacheableAdPlatList.add(S2S_XF_101);
        cacheableAdPlatList.add(BD);
        cacheableAdPlatList.add(S2S_HW);
        cacheableAdPlatList.add(S2S_HW_RENDER);
        cacheableAdPlatList.add(S2S_HW_70);
        cacheableAdPlatList.add(S2S_HW_170);

        cacheableAdPlatList.add(TOPON);
        cacheableAdPlatList.add(TOPON_RENDER);
        cacheableAdPlatList.add(TOPON_RENDER_SHAKE);
        cacheableAdPlatList.add(S2S_OPPO);
        cacheableAdPlatList.add(S2S_OPPO_RENDER);
        cacheableAdPlatList.add(OPPO_RENDER);
        cacheableAdPlatList.add(HONOR_RENDER);
        cacheableAdPlatList.add(HONOR);
        cacheableAdPlatList.add(VIVO);
        cacheableAdPlatList.add(VIVO_RENDER);
    }


    /**
     * Stays -1 until setAdPlatId is called; nothing in this class derives it from the subclass.
     */
    private int adPlatId = -1;
    protected AvdsFactory nextFactory;
    private Application mApplication;
    public String streamId;
    public String version = "0";


    /**
     * Leaves applictionContext null, so getApplictionContext returns null unless a subclass sets
     * the protected field.
     */
    public AvdsFactory() {
    }

    /**
     * Stores the application context taken from the argument, not the argument itself, so passing
     * an Activity does not keep that Activity reachable from the factory. A null argument leaves
     * the field null.
     */
    public AvdsFactory(Context applictionContext) {
        if (applictionContext != null) {
            this.applictionContext = applictionContext.getApplicationContext();
        }
    }

    /**
     * The default does nothing and returns false, whereas GdtManager.setPersonalStatus applies the
     * setting and returns true.
     */
    public boolean setPersonalStatus(boolean personalStatus) {
        return false;
    }

    public boolean supportCheckSdkInitResult() {
        return false;
    }

    public boolean hasInitSdkSuccess() {
        return false;
    }

    public void resumAd() {

    }

    public String getJarVersion() {
        return version;
    }

    public AvdsFactory getNextFactory() {
        return nextFactory;
    }

    public void setNextFactory(AvdsFactory factory) {
        this.nextFactory = factory;
    }

    /**
     * The only abstract member, so each subclass must build the ad for the given id. T is inferred
     * at the call site and the cast is unchecked, so assigning the result to the wrong type fails
     * with a ClassCastException at that assignment.
     */
    public abstract <T> T getAD(int adId);

    /**
     * The default ignores both arguments and returns null instead of delegating to getAD(int), so
     * callers must handle null unless a subclass overrides it.
     */
    public <T> T getAD(int adId, Map<String, Object> params) {
        return null;
    }

    /**
     * @param activity 广告的展示的上下文
     * @param adPosition 当前广告的位置
     * @Description 主动在广告获取之前设定这些信息
     */
    public void setAdPosition(Context activity, int adPosition) {
    }

    /**
     * @return 当前广告所要展示的位置信息
     */
    public int getAdPosition() {
        // setAdPosition is empty here, so the default never remembers a position and always
        // reports 0.
        return 0;
    }

    /**
     * Both initSdk overloads are empty, and the second does not forward to the first, so a
     * subclass must override whichever one its callers use.
     */
    public void initSdk(Context context) {
    }
    public void initSdk(Context context, String com) {
    }

    /**
     * Clears only streamId. It does not set hasDestroyed, unlink nextFactory or drop either
     * context.
     */
    public void destory() {
        streamId = null;
    }

    public Context getApplictionContext() {
        return applictionContext;
    }

    public void setAdPlatId(int k) {
        adPlatId = k;
    }

    public int getAdPlatId() {
        return adPlatId;
    }

    @Override
    public String toString() {
        // Concatenating nextFactory calls its toString, so printing one factory prints the rest of
        // the chain after it; the chain must end in null for this to finish.
        return super.toString() + " AdsFactory{" +
                "TAG='" + TAG + '\'' +
                ", applictionContext=" + applictionContext +
                ", version='" + version + '\'' +
                ", nextFactory=" + nextFactory +
                ", streamId='" + streamId + '\'' +
                ", adPlatId=" + adPlatId +
                '}';
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application mApplication) {
        this.mApplication = mApplication;
    }

    /**
     * Maps a platform id to a family code: GDT ids 1, JRTT ids 2, BD ids 3, KS ids 4, S2S IQY 5,
     * TANX 6, the three OPPO server ids 8, JD ids 10, anything else 100. The families are
     * disjoint, so branch order does not change the result. Example: GDT_NEW_SHAKE (86) passes
     * isGdtPlat and gives 1, JD_RENDER_STYLE (79) gives 10, and plain OPPO (119) is not among the
     * ids tested and gives 100.
     */
    public static int checkHWBiddingLoss(int adId) {
        if (isGdtPlat(adId)) {
            return 1;
        } else if (isJrttPlat(adId)) {
            return 2;
        } else if (isBDPlat(adId)) {
            return 3;
        } else if (isKSPlat(adId)) {
            return 4;
        } else if (adId == S2S_IQY || adId == S2S_IQY_RENDER) {
            return 5;
        } else if (adId == TANX || adId == TANX_RENDER || adId == TANX_FEED_RENDER || adId == TANX_VERTICAL_FEED) {
            return 6;
        } else if (adId == S2S_ZM_MF_OPPO || adId == S2S_OPPO || adId == S2S_OPPO_RENDER) {
            return 8;
        } else if (isJDInsertPlat(adId) || adId == 1021 || adId == JD_RENDER_STYLE) {
            return 10;
        }
        return 100;
    }

    /**
     * A hash lookup in the set filled at class load. Ids missing from it, including the default
     * adPlatId of -1, return false.
     */
    public static boolean isCacheableAdPlat(int adid) {
        return cacheableAdPlatList.contains(adid);
    }

    /**
     * True for all six JD ids that isJDInsertPlat tests, the four OPPO ids, MEISHU_NEW and VIVO.
     * VIVO_RENDER, HONOR and the S2S ids are not included.
     */
    public static boolean insertAutoClosePlat(int adId) {
        // 京东，京东渲染，京东渲染视频,摇一摇,密度泛用样式
        return adId == JINGDONG || adId == JINGDONG_RENDER || adId == JD_RENDER_STYLE
                || adId == JD_RENDER_STYLE2 || adId == JD_RENDER_VIDEO || adId == JD_SHAKE
                // OPPO 自渲染, OPPO 自渲染
                || adId == OPPO || adId == OPPO_N || adId == OPPO_RENDER || adId == MEISHU_NEW
                // VIVO
                || adId == VIVO
                | adId == OPPO_RENDER_N;
    }

    /**
     * Differs from isJDInsertPlat: it includes JINGDONG_RENDER, JD_RENDER_STYLE, JD_RENDER_STYLE2
     * and JD_SHAKE but not JINGDONG or JD_RENDER_VIDEO, and of the OPPO ids only OPPO and
     * OPPO_RENDER. Example: JD_RENDER_VIDEO (88) is false here but true in isJDInsertPlat.
     */
    public static boolean isJDOrManufacturer(int adId) {
        // 华为，oppo，oppo渲染，京东渲染，摇一摇
        return adId == S2S_HW || adId == S2S_HW_RENDER || adId == S2S_HW_70 || adId == S2S_HW_170
                || adId == S2S_OPPO || adId == S2S_OPPO_RENDER
                || adId == OPPO || adId == OPPO_RENDER || adId == JINGDONG_RENDER
                || adId == JD_RENDER_STYLE2 || adId == JD_SHAKE || adId == JD_RENDER_STYLE
                || adId == HONOR || adId == HONOR_RENDER
                // VIVO 自渲染
                || adId == VIVO || adId == VIVO_RENDER;
    }

    /**
     * checkHWBiddingLoss also uses this test, so adding an id here changes the code that method
     * returns for it.
     */
    public static boolean isJDInsertPlat(int adId) {
        // 京东，京东渲染，京东渲染视频
        return adId == JINGDONG || adId == JINGDONG_RENDER || adId == JD_RENDER_STYLE
                || adId == JD_RENDER_STYLE2 || adId == JD_RENDER_VIDEO || adId == JD_SHAKE;
    }

    public static boolean isKSPlat(int adId) {
        return adId == KS || adId == KS_RENDER || adId == KS_RENDER_SHAKE;
    }

    //topon  ,自渲染,自渲染摇一摇
    public static boolean isToponAd(int adid) {
        return adid == TOPON || adid == TOPON_RENDER || adid == TOPON_RENDER_SHAKE;
    }
    //自有广告位id
    public static boolean isOwnAdPlat(int adid) {
        return adid == OWN_PAGE_AD || adid == OWN_PAGE_AD_2;
    }

    //oppo渲染,oppo广告
    public static boolean isOppoPlat(int adid) {
        return adid == OPPO || adid == OPPO_RENDER || adid == OPPO_RENDER_N || adid == OPPO_N;
    }

    public static boolean isIQYPlat(int adId) {
        return adId == S2S_IQY || adId == S2S_IQY_RENDER;
    }

    /**
     * Covers six GDT ids. GDT, GDTSPLASH, GDT_TEMPLET and GDT_NEW_PLAT_FORM are not among them, so
     * checkHWBiddingLoss gives those 100.
     */
    public static boolean isGdtPlat(int adId) {
        return adId == GDTNEW || adId == GDT_NEW_SHAKE3 || adId == GDT_NEW_SHAKE || adId == GDTNEW2 || adId == GDT_NEW_SHAKE2 || adId == GDTNEW3;
    }

    /**
     * JRTT_NEW_37 to JRTT_NEW_47 and JRTT_MINI_GAME are not matched.
     */
    public static boolean isJrttPlat(int adId) {
        return adId == JRTT_NEW || adId == JRTT_NEW_RENDER || adId == JRTT_NEW_SHAKE || adId == JRTT_NEW_SHAKE2 || adId == JRTT_NEW_TEMPLET;
    }

    /**
     * BD_NO_JUMP and BD_OPT count as BD here, yet only BD itself is in the cacheable set.
     */
    public static boolean isBDPlat(int platId) {
        return platId == BD || platId == BD_NO_JUMP || platId == BD_OPT;
    }


}
