/*
 * Holds the app's process-wide configuration: string keys, host names, and endpoint addresses
 * built by joining a scheme, a host derived from domainName, and a path, plus a few flags, VIP
 * type codes and native hooks. Static fields are set once, in textual order, when the class is
 * first used, so each URL takes its host's value at that moment. Final fields built only from
 * literals are compile-time constants copied into callers, while non-final ones can be reassigned
 * at runtime by any code. No method here has a Java body; the only Java code that runs is the
 * field setup and the logging static block.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used without instances and its mutable fields are shared
 * by the whole process. Nothing synchronizes them, so a value reassigned on one thread is not
 * guaranteed to be visible on another without outside synchronization.
 */
public class CommonData {
    /**
     * A compile-time constant: callers get the value 1 copied in when they are compiled, so
     * changing it needs those callers rebuilt too.
     */
    public static final int RSN = 1;

    /**
     * Log tag used by the static initializer further down.
     */
    private static final String TAG = "CommonData";
    /**
     * Root of the host fields below. Being final and literal, it is fixed at compile time, so
     * switching the main domain means reassigning the derived non-final hosts and URLs rather than
     * this field.
     */
    public static final String domainName = "appdomain.example";
    /**
     * Used in this class only to build CHECKVERSIONURL, so that address has a host apart from
     * domainName.
     */
    public static final String APK_UPDATE_DOMAIN = "updatehost.example";
    /**
     * Serves twice: as a label inside DOMAIN_BACKUP_JSON's host, and as the base of
     * BACKUP_DOMAIN_FOR_PKG.
     */
    public static final String BACKUP_DOMAIN_JSON_FOR_PKG = "backupdm";
    /**
     * Evaluates to backupdm.example and stays a compile-time constant because both operands are
     * constants.
     */
    public static final String BACKUP_DOMAIN_FOR_PKG = BACKUP_DOMAIN_JSON_FOR_PKG + ".example";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String DOMAIN_BACKUP_JSON = HTTPS + BACKUP_DOMAIN_JSON_FOR_PKG + ".oss.example/dm.json";
    public static final String DOMAIN_BACKUP = HTTPS + "domain." + BACKUP_DOMAIN_FOR_PKG + "/backup/domain/v1";
    public static String CHECKVERSIONURL = HTTPS + "upd." + APK_UPDATE_DOMAIN + "/chkversion.php";

    /**
     * For the key constants below, anything that compares against them matches the string value,
     * not the field name. Renaming a field keeps behaviour, but changing a string breaks matches
     * with anything written earlier under the old string.
     */
    public static final String USER_INFO = "USERINFO";
    public static final String SWITCH_ACCOUNT = "SWITCH_ACCOUNT";

    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    /**
     * The value differs from the field name; go by the string when matching stored data.
     */
    public static final String USER_PWD = "USER_P002";

    public static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";

    /**
     * USER_V001 to USER_V003 are three distinct strings. Keep them distinct, since two fields
     * sharing a value would collide wherever both are used as keys.
     */
    public static final String USER_VIP = "USER_V001";
    public static final String USER_SUPER_VIP = "USER_V002";
    public static final String USER_SHORTCUT_VIP = "USER_V003";
    public static final String USER_TEMP_INFO = "USER_TEMP_INFO";
    public static final String HASEXPIRATION = "HASEXPIRATION";
    public static final String DUE_321_TIME = "DUE_321_TIME";
    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";
    public static final String MSG_INDENTIFY_CODE = "MSG_INDENTIFY_CODE";
    /**
     * Ends in an underscore, as do MSG_CODE, LOCK_PASS and PRIVATE_LOCK_PASS, so an appended
     * suffix stays apart from the prefix: appending 5 gives MSG_TIME_5.
     */
    public static final String MSG_TIME = "MSG_TIME_";
    public static final String MSG_CODE = "MSG_CODE_";
    public static final String LOCK_PASS = "lockPass_";
    public static final String PRIVATE_LOCK_PASS = "private_lockPass_";

    /**
     * From here on the user-field keys are non-final, so they are not inlined into callers and can
     * be reassigned. The ones above are fixed at compile time.
     */
    public static String USER_STATUS = "USER_S003";//是否激活
    public static String USER_NICKNAME = "USER_NICKNAME";
    public static String USER_SEX = "USER_SEX";
    public static String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static String USER_PROVINCE = "USER_PROVINCE";
    public static String USER_CITY = "USER_CITY";
    public static String USER_JOB = "USER_JOB";

    public static String USER_PHONENUMBER = "USER_PH004";
    public static String USER_EMAIL = "USER_EMAIL";
    public static final String KEY_NEW_VER_CODE = "mVerCose";
    public static final String KEY_NEW_VER_NAME = "mVerName";
    public static final String KEY_HAS_NEW_VERSION = "isNewVersion";
    /**
     * A suffix that starts with an underscore, unlike the prefixes above, which end with one.
     */
    public static final String KEY_SVIP = "_SVIP";


    /**
     * 域名
     */
    public static String folderServerHost = "folder." + domainName + "/";//ud服务注册服务
    public static String mtoServerHost = "mto." + domainName + "/";
    public static String USERICON_DUALAID_CN_HOST = "bus." + domainName + "/";
    /**
     * No trailing slash, unlike most hosts here, so a path appended to it needs its own leading
     * slash.
     */
    public static String PUSH_HOST = "push." + domainName;
    public static String RD_MULTIOPEN_CN_HOST = "3rd." + domainName + "/";
    public static String AD_MULTIOPEN_CN_HOST = "ad." + domainName + "/";
    public static String PAY_CN_HOST = "pay." + domainName + "/";
    public static String cdnServerHost = "cdn." + domainName + "/";
    public static String h5ServerHost = "h5." + domainName + "/";
    public static String wwwServerHost = "www." + domainName + "/";

    //日志服务器
    public static String logServerHost = "log." + domainName + "/";
    public static String cloudServerHost = "da." + domainName + "/";
    public static String staticServerHost = "statis." + domainName;

    /**
     * These scheme-plus-host bases are copied when the class initializes. Reassigning a host field
     * later leaves every base and URL already built from it unchanged, so a host switch has to
     * rebuild each dependent field in order.
     */
    public static String multiOpenServerHostUrlSsl = HTTPS + wwwServerHost;
    public static String folderHostUrlSsl = HTTPS + folderServerHost;

    public static String mtoHostUrlSsl = HTTPS + mtoServerHost;
    public static String cdnServerHostUrlSsl = HTTPS + cdnServerHost;
    public static String h5ServerHostUrlSsl = HTTPS + h5ServerHost;
    public static String userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
    public static String rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
    public static String adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;
    /**
     * Has no trailing slash because staticServerHost has none.
     */
    public static String statisServerHostUrlSsl = HTTPS + staticServerHost;


    /**
     * 隐私协议
     */
    public static String PRIVACY_URL = h5ServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=10022-pro";//隐私协议

    /**
     * The fields from here to PRIVACY_22_URL share one value but are separate fields, so each can
     * be reassigned without affecting the others.
     */
    public static String PRIVACY_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_17_15_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=17022-15";//隐私协议
    public static String PRIVACY_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议
    public static String PRIVACY_22_URL = multiOpenServerHostUrlSsl + "privacy/collection/";//隐私协议

    public static String PRIVACY_SUMMARY_URL = h5ServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String PRIVACY_SUMMARY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=summary-pro";
    public static String PRIVACY_SUMMARY_MAJIA_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String PRIVACY_SUMMARY_MAJIA_15_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=summary-15";
    public static String CLOUD_PHONE_TUTORIAL_MAJIA = multiOpenServerHostUrlSsl + "privacy/collection/?path=CloudPhoneTutorial";

    /**
     * 服务协议
     */


    public static String APP_SERVICE_PROTOCOL_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement";
    /**
     * Same form as the base agreement URL, with -pro appended to the path value.
     */
    public static String APP_SERVICE_PROTOCOL_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement-pro";

    public static String APP_SERVICE_PROTOCOL_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_22_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";

    /**
     * 充值
     */
    public static String WX_PAY_URL = mtoHostUrlSsl + "wepay1/unifiedorder.php";//微信充值 主机构包
    /**
     * Four identical values built directly from PAY_CN_HOST with HTTPS, since no prebuilt HTTPS
     * base exists for that host.
     */
    public static String MAJIA_16_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";//微信充值 mid
    public static String MAJIA_17_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";//微信充值 mid
    public static String MAJIA_18_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";//微信充值 mid
    public static String MAJIA_20_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";//微信充值 mid

    /**
     * Built on the bus. host through userIconServerHostUrlSsl, while the next line uses the mto.
     * host. The base a URL uses decides which host it follows.
     */
    public static String YIN_LIAN_PAY_URL = userIconServerHostUrlSsl + "unionpay/unipaycreate.php";//银联充值 主机构包
    public static String YIN_LIAN_PAY_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unipaycreate.php";//银联充值 mid
    public static String ALI_PAY_YIN_LIAN_URL = userIconServerHostUrlSsl + "unionpay/unialicreate.php";//银联支付宝充值 主机构包
    public static String YIN_LIAN_PAY_20_URL = mtoHostUrlSsl + "/unionpayvest/unipaycreate.php";//银联充值 mid

    /**
     * userinfo 的几个有关接口
     */
    public static String registerUrl = folderHostUrlSsl + "register.php";
    /**
     * Most account endpoints sit on the folder. host. resetUserInfoUrl and urluserInfoDown use the
     * bus. host instead.
     */
    public static String loginUrl = folderHostUrlSsl + "login.php";
    public static String userInfoUrl = folderHostUrlSsl + "userinfo.php";
    public static String resetUserInfoUrl = userIconServerHostUrlSsl + "userdel.php";
    public static String switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
    public static String urluserInfoDown = userIconServerHostUrlSsl + "userduplicate.php";
    public static String diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";
    public static String INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
    public static String GETBACKPWD_URL = folderHostUrlSsl + "modifypwd.php";
    public static String BOUND_PHONE_URL = folderHostUrlSsl + "bindmobile.php";

    public static String EMAIL_IDENTIFY_URL = folderHostUrlSsl + "emailCode.php";//邮箱绑定发送验证码
    public static String BIND_EMAIL_PHONE_URL = folderHostUrlSsl + "bindEmailPhone.php";//绑定邮箱和手机号

    /**
     * 优惠券
     */
    public static String MY_TICKET_URL = folderHostUrlSsl + "commodity_activity_ticket.php";
    public static String ACTIVITY_ICON_URL = folderHostUrlSsl + "icon_activitynew.php";
    /**
     * A static HTML page on the cdn. host, separate from CHECKVERSIONURL and
     * CHECKVERSIONURL_MULTI_PAY.
     */
    public static String CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";

    /**
     * 支付宝续费
     */
    public static String ALIPAY_CONTINUE = mtoHostUrlSsl + "thirdpay/alipay/alimonth.php";

    /**
     * 广点通相关
     */
    public static String GDT_SPLASH_SETTING = mtoHostUrlSsl + "background_img.php";
    public static String SHARE_ADD_VIP_URL = folderHostUrlSsl + "share_add_vip.php";
    public static String AD_AWARD_URL = folderHostUrlSsl + "readAdsGetVip.php";//广告奖励

    /**
     * 封印
     */
    public static String LIB_SEAL_URL = mtoHostUrlSsl + "lib_seal.php";

    /**
     * The lazy-sign addresses use the mto. and cdn. hosts, except LAZY_SIGN_SIGN_URL, which is
     * written out in full.
     */
    public static String LAZY_SIGN_URL = mtoHostUrlSsl + "lazysign/signed.php";//懒人签到状态
    public static String LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";//懒人签到
    public static String LAZY_SIGN_MALL_URL = mtoHostUrlSsl + "lazysign/lazyApp.php";//懒人签到商城
    public static String LAZY_SIGN_TOKEN_URL = mtoHostUrlSsl + "lazysign/lazy.php";//懒人签到token
    /**
     * A full address not built from domainName, so host changes through the derived fields never
     * reach it.
     */
    public static String LAZY_SIGN_SIGN_URL = "https://lazysign.example/?signDirect=1";//懒人签到签到

    public static String PUSH_ID_REPORT_URL = folderHostUrlSsl + "manufacturerPushId.php";//上报原厂推送id
    public static String VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";//vip测试价格
    public static String SEARCH_URL = mtoHostUrlSsl + "search.php";//搜索
    public static String ALI_APP_CONFIG_URL = folderHostUrlSsl + "aliDist.php";// ali 服务标识 key
    public static String STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";// 主动策略
    public static String RANDOM_COUPON_URL = mtoHostUrlSsl + "coupon.php";// 优惠券
    /**
     * A full address, likewise independent of domainName and the scheme constants.
     */
    public static String GDT_GAME_CENTER_URL = "http://infotrack.gdt.qq.com/game_center";// 广点通游戏中心激活

    /**
     * vip免费
     */
    public static String ONE_YUAN_GET_VIP_URL = folderHostUrlSsl + "one_get_vip.php";// 一元vip
    /**
     * Same purpose as the line above, but on the bus. host where that one uses the folder. host.
     */
    public static String ONE_YUAN_GET_VIP_URL_MAJIA = userIconServerHostUrlSsl + "onevipvest.php";// 一元vip (mid)

    /**
     * 分享
     */
    public static String SHARE_REGISTER_URL = mtoHostUrlSsl + "v2/alipayshare.php";//分享注册
    public static String SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";//分享规则
    public static String SHARE_URL = mtoHostUrlSsl + "invit/share.php";

    public static String GET_IMAGE_UPLOAD_INFO_URL = folderHostUrlSsl + "qitoken.php";// 获取上传信息

    /**客户端微信客服请求消息*/
    public static String CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";
    /**客户端微信客服上传图片*/
    public static String FILE_UPLOAD = folderHostUrlSsl + "apiservice/libcatch";

    public static String NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";//新手引导

    //App投诉
    public static String APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";
    /**SDK说明页*/
    public static String SDK_DESCRIPTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=SDK";
    public static String SDK_DESCRIPTION_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=sdk-pro";
    public static String MJB_SDK_DESCRIPTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=SDK";

    /**设备权限说明页*/
    public static String DEVICE_PERMISSION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=permission";

    public static String MJB_DEVICE_PERMISSION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=permission";

    /**第三方收集*/
    public static String IN_COLLECTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=in-collection";
    public static String MJB_IN_COLLECTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=in-collection";

    /**symulator app 全局配置 */
    public static String GLOBAL_CONFIG_URL = folderHostUrlSsl + "multiOpenMain.php";

    /**
     * Sits on the bus. host, unlike GLOBAL_CONFIG_URL on the folder. host.
     */
    public static String GLOBAL_CONFIG_ABI_64_URL = userIconServerHostUrlSsl + "bitDownload.php";

    /**云机用户信息*/
    public static String CLOUD_USER_INFO = userIconServerHostUrlSsl + "apiservice/user/clouduserinfo";
    /**云机价格列表*/
    public static String CLOUD_PRICE_LIST = userIconServerHostUrlSsl + "apiservice/goods/priceList";

    public static String URL_VM_JAR_CONFIG = userIconServerHostUrlSsl + "chksdkupnew.php";
    /**检查 包 位数 是否匹配*/
    public static String URL_PKG_BIT_CHECK = userIconServerHostUrlSsl + "bitCheck.php";

    /**更新组件*/
    public static String ASSISTENT_PKG_URL = mtoHostUrlSsl + "chkVersionSup.php";
    /**更新包体*/
    public static String MAIN_PKG_URL = mtoHostUrlSsl + "chkVersionBack.php";

    /**注销*/
    public static String CANCELLATION_RUL= folderHostUrlSsl + "logout.php";
    /**多开列表页*/
    public static String MULTI_APP_URL= mtoHostUrlSsl +"boundPkg.php";
    /**多开列表付费*/
    public static String PAY_MULTI_APP_URL = mtoHostUrlSsl +"engine/boundPrice.php";

    /**实质渠道次入口 */
    public static String MAJIA_SUBSTANCE_CHANNEL_URL = HTTPS + mtoServerHost + "hot.php";
    /**
     * Built from mtoServerHost and HTTPS rather than from mtoHostUrlSsl. It equals mtoHostUrlSsl +
     * substance_channel.php, but it would not follow a later change made to mtoHostUrlSsl alone.
     */
    public static String SUBSTANCE_CHANNEL_URL = HTTPS + mtoServerHost + "substance_channel.php";

    /**问卷调查链接*/
    public static String QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrlSsl + "questionSurvey";

    /**续费引导页活动地址*/
    public static String NO_AD_UPGRADE_URL =mtoHostUrlSsl +"adbag.php";

    /**轮播图配置链接*/
    public static String SLIDESHOW_CONFIG_URL = folderHostUrlSsl + "userBanner.php";

    /**自检测机制地址*/
    public static String VM_FLAG_PULL_URL = userIconServerHostUrlSsl+"apiservice/chkAtr";

    /**全局调度机制-白条分期**/
    public static String BAI_TIAO_INSTALLMENT_URL = mtoHostUrlSsl + "jd/querybt.php";

    /**开屏广告地址*/
    public static String SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";

    /**
     * Two report endpoints side by side on the bus. host under apiservice/statis.
     */
    public static String BI_REPORT_URL = userIconServerHostUrlSsl + "apiservice/statis/behavetobi";
    public static String BI_REPORT_URL_NEW = userIconServerHostUrlSsl + "apiservice/statis/appreport";

    /*****************************续费补偿***********************************/
    //V5底部tab  vip权益弹框
    public static String VIP_RIGHTS_DIALOG_URL = folderHostUrlSsl + "discountVipAlert.php";

    /**VIP过期调用*/
    public static String FREE_TRIAL_URL = mtoHostUrlSsl + "userTrial.php";

    /**激活页，折扣券逻辑*/
    public static String NAD_CONTROLLER_NEW_URL = mtoHostUrlSsl + "nadcontrollernew.php";

    /**获取推荐应用*/
    public static String GET_RECOMMEND_APPS = folderHostUrlSsl + "getRecomApps.php";

    /******************V5金币服务********************/
    /**规则说明*/
    public static String COINS_RULE_URL = mtoHostUrlSsl + "coins/rule.php";
    /**每日签到配置*/
    public static String COINS_SIGN_CONFIG_URL = mtoHostUrlSsl + "coins/signConfig.php";
    /**增加金币*/
    public static String COINS_ADD_COINS_URL = mtoHostUrlSsl + "coins/addCoins.php";
    /**余额查询*/
    public static String COINS_BALANCE_URL = mtoHostUrlSsl + "coins/balance.php";
    /**日志记录*/
    public static String COINS_LOG_URL = mtoHostUrlSsl + "coins/log.php";
    /**消费金币*/
    public static String COINS_CONSUME_COINS_URL = mtoHostUrlSsl + "coins/consumeCoins.php";
    /**任务中心配置*/
    public static String COINS_TASK_CONFIG_URL = mtoHostUrlSsl + "coins/taskConfig.php";
    /**兑换中心配置*/
    public static String COINS_EXCHANGE_CONFIG_URL = mtoHostUrlSsl + "coins/exchangeConfig.php";
    /**高级福利*/
    public static String HIGH_PRAISE_CONFIG_URL = folderHostUrlSsl + "praise_to_members.php";

    /**推送消息*/
    public static String PUSH_MESS_URL = mtoHostUrlSsl + "pushmess.php";

    //众盟广告
    public static String ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php";

    //续费弹窗-V码升级
    public static String UPGRADE_SVIP_URL = mtoHostUrlSsl + "svip/svipmoney.php";

    //续费弹窗-V码升级规则
    public static String UPGRADE_SVIP_RULE_URL = userIconServerHostUrlSsl + "rule.php";

    /**应用兼容数据上报*/
    public static String BASE_STATIC_URL = HTTP + staticServerHost + "/newuserdata.php";

    /**广告上报*/
    public static String ADV_CTRLINFO_URL = HTTP + staticServerHost + "/multiadctrol.php";

    /**广告上报*/
    public static String CTRLINFO_URL = HTTP + staticServerHost + "/getctrl.php";

    /**银联轮询支付成功接口（主包）*/
    public static String UNION_PAY_STATUS_URL = mtoHostUrlSsl + "unionpay/unistatus.php";
    /**银联轮询支付成功接口Mid）*/
    public static String UNION_PAY_STATUS_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unistatus.php";
    /**非标广告位*/
    public static String NON_STANDARD_AD_URL = userIconServerHostUrlSsl + "adIconList.php";

    public static String CYCLE_RENEW_MANAGER_URL = userIconServerHostUrlSsl + "apiservice/user/renewmgr";
    public static String CYCLE_RENEW_CANCEL_URL = userIconServerHostUrlSsl + "apiservice/pay/ali/agreementunsign";

    public static String URL_MIGRATE_ACCOUNT = userIconServerHostUrlSsl + "trfMember.php";

    public static String START_APP_CONFIG_URL = mtoHostUrlSsl + "spcapp.php";

    public static String BACK_UP_APP_CONFIG_URL = folderHostUrlSsl + "back_up_pkg_list.php";

    public static String CONFIG_VIP_TRIAL_URL = folderHostUrlSsl + "popUpTrial.php";

    public static String DA_GEN_USER_URL = folderHostUrlSsl + "dagenuser.php";

    /**V5支付通路*/
    /***获取支付宝主体*/
    public static String URL_CFG = mtoHostUrlSsl + "v5/aliaid.php";
    /***获取签名后的orderstr*/
    public static String URL_FOR_SIGN = mtoHostUrlSsl + "v5/alipay_rsasign.php";
    /***获取商户p*/
    public static String URL_FOR_SERVER = mtoHostUrlSsl + "v5/orderinfo.php";
    /***周期支付*/
    public static String URL_FOR_CYCLE_PAY = userIconServerHostUrlSsl + "alimon/trade.php";
    /**
     * The cloud and cycle pay addresses use the bus. host's apiservice paths, unlike the mto. v5
     * scripts above.
     */
    public static String URL_FOR_CLOUD_PAY = userIconServerHostUrlSsl + "apiservice/pay/order/create";
    public static String URL_FOR_CYCLE_PAY_AB = userIconServerHostUrlSsl + "apiservice/pay/ali/trade";
    /***positioning_ab获取商户p*/
    public static String URL_FOR_MARKETING_PAY = mtoHostUrlSsl + "v5/marketing.php";
    /**获取ip*/
    public static String URl_GET_IP = adServerHostUrlSsl + "get_ip.php";

    //有关 rdc接口
    public static String ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
    /**
     * Report endpoints on the 3rd. host mix .php scripts with acqservice paths that have no
     * extension; each path is appended exactly as written.
     */
    public static String ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
    public static String ACTIVE_URL_NEW = rdServerHostUrlSsl + "acqservice/report/act";
    public static String USER_ACTIVE_URL_NEW = rdServerHostUrlSsl + "acqservice/report/retention";
    public static String PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
    public static String REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";
    public static String SEARCH_ACTIVITY_URL = rdServerHostUrlSsl + "tou/search/act.php";

    //日志上报
    public static String ANR_REPORT_URL = HTTP + "" + logServerHost + "tracelog.php";
    public static String SERVER_URL = HTTP + "" + logServerHost + "log.php";
    public static String CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
    public static String DEBUG_LOG_URL = HTTP + logServerHost + "debug.php";
    public static String CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";

    /**
     * Same scheme and host as the crash log URLs, with the _multiaccount script names.
     */
    public static String VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
    public static String VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";

    /**多开版本检测接口*/
    public static String CHECKVERSIONURL_MULTI_PAY = mtoHostUrlSsl + "engine/chkver.php";
    /**京东相关*/
    public static String JD_URL_CFG = mtoHostUrlSsl + "jd/uniorder.php";
    /**头条统计接口*/
    public static String STATISTICS_URL = folderHostUrlSsl + "statistics.php";

    public static String MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
    /**支付宝检测后台库*/
    public static String CHECK_PAY_URL = mtoHostUrlSsl + "alipayregrequest.php";

    public static String USERFEEDBACK_URL = folderHostUrlSsl + "/userfeedback.php";
    public static String NEW_OFFLINEAD_URL = folderHostUrlSsl + "/newofflinead.php";
    /**多开多包，查詢動態的多開多SDK方案的sdk*/
    public static String DYNAMICK_SDK_URL = mtoHostUrlSsl + "dynamicsdk.php";
    /**多开多包，查詢動態的多開多SDK方案的res*/
    public static String DYNAMICK_SDK_RES_URL = mtoHostUrlSsl + "dynamicphoneres.php";

    /**游戏百宝箱,apk是否在线*/
    public static String OPENSTATE_URL = mtoHostUrlSsl + "openstate.php";
    /**游戏百宝箱,从self-service接口拿到推荐列表*/
    public static String RECOMMBWLIST_URL = mtoHostUrlSsl + "recommbwlist.php";
    /**游戏百宝箱,从self-service接口拿到分享两地址*/
    public static String SHAREADDR_URL = mtoHostUrlSsl + "shareaddr.php";
    /**游戏百宝箱,SDK版本号对应的包名对应的在哪个SDK屏蔽hook*/
    public static String SDKSWITCHINFO_URL = mtoHostUrlSsl + "sdkswitchinfo.php";
    /**游戏百宝箱,黑名单接口*/
    public static String BLACKLIST_URL = mtoHostUrlSsl + "blackList.php";
    /**游戏百宝箱,ip黑名单接口*/
    public static String IPCFG_URL = mtoHostUrlSsl + "ipcfg.php";
    /**获取icon缓存时间和 应用包名的接口*/
    public static String ICON_PULL_TIME_URL = mtoHostUrlSsl + "icon_pull_time.php";

    /**
     * The hosts vary here: folder. for PREVENT_SEAL_URL, ad. for ICON_APISERVER_URL, and mto. for
     * the rest.
     */
    public static String APPPREBLACK_URL = mtoHostUrlSsl + "apppreblack.php";
    public static String PREVENT_SEAL_URL = folderHostUrlSsl + "prevent_seal.php";
    public static String BOUNDTIME_URL = mtoHostUrlSsl + "boundTime.php";
    public static String ICON_APISERVER_URL = adServerHostUrlSsl + "icon_apiserver.php";
    public static String DYZIP_URL = mtoHostUrlSsl + "dyzip.php";
    public static String FLS_CONFIG_URL = mtoHostUrlSsl + "lazysign/profit.php";

    /** 折扣活动触发*/
    public static String DISCOUNT_TRIGGER_URL = mtoHostUrlSsl + "activity/trigger.php";

    /**
     * A full address on a separate CDN host, not derived from domainName.
     */
    public static String PROCESS_LIMIT_CONFIG_URL = "https://cdndy.appcdn.example/static_api/1/pkgBroadcastNum.json";

    public static String URL_API_REQ_CHECK = userIconServerHostUrlSsl + "apiReqCheck.php";

    /**权益规则map*/
    public static String URL_MEMBERSHIP = h5ServerHostUrlSsl + "privacy/collection/?path=membership";
    public static String URL_MEMBERSHIP_MAJIA = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership";
    public static String URL_MEMBERSHIP_MAJIA_15 = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership-15";
    /**自动续费权益状态map*/
    public static String URL_AUTO_RENEWAL = h5ServerHostUrlSsl + "privacy/collection/?path=autorenewal";
    public static String URL_AUTO_RENEWAL_MAJIA = multiOpenServerHostUrlSsl + "privacy/collection/?path=autorenewal";
    public static String URL_TYPE_DESCRIPTION = multiOpenServerHostUrlSsl + "privacy/collection/?path=TypeDescription";
    //search_term 申诉、调整查看
    public static String URL_TYPE_DESCRIPTION_MAIN = h5ServerHostUrlSsl + "privacy/collection/?path=TypeDescription";

    /**无感更新obb 上传*/
    public static String POST_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/sync.php";
    /**无感更新obb 拉取*/
    public static String GET_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/list.php";

    public static String URL_25_USER_STATUS = userIconServerHostUrlSsl + "user/userstatus.php";

    /**会员中心-特惠活动*/
    public static String PAY_DISCOUNT_URL = userIconServerHostUrlSsl + "activity/payDiscount.php";

    public static String URL_SVIP_OPTIMIZE = userIconServerHostUrlSsl + "svip/pathoptimize.php";

    public static String OAID_CERT_URL = userIconServerHostUrlSsl + "getOAIDCert.php";

    /**
     * Ends at tutorial, with no trailing slash or file name.
     */
    public static String BANNER_NEW_USER_URL = multiOpenServerHostUrlSsl + "tutorial";

    /**
     * A full third-party address, independent of domainName.
     */
    public static String PANGOLIN_PREDICT_URL = "https://mix.pangolin-sdk-toutiao.com/api/hybrid/v1/event";

    // 智能弹窗接口
    public static String INTELLIGENT_ZONAL_URL = userIconServerHostUrlSsl + "activity/intelligentZonal.php";

    //营销推荐策略接口
    public static String MARKETING_STRATEGY_URL = userIconServerHostUrlSsl + "apiservice/activity/intelligent_layer";

    // 查询开通/续费订单
    public static String VIP_ORDER_RECORD_URL = userIconServerHostUrlSsl + "viplist.php";

    // 广告位配置
    public static String AD_PUB_CONFIG_URL = userIconServerHostUrlSsl + "ad/adPubConfig.php";

    // 帮助与反馈
    public static String HELP_FEEDBACK_URL = h5ServerHostUrlSsl + "privacy/help-feedback";

    // apiservice接口
    public static String API_SERVICE_DOMAIN_URL = userIconServerHostUrlSsl + "apiservice/";

    // 续费层数接口
    public static String RENEW_LAYER_URL = userIconServerHostUrlSsl + "apiservice/renew_layer";

    /**
     * Built on the bus. host, while the two below address staticServerHost directly.
     */
    public static String SAVE_AD_MEDIA_URL = userIconServerHostUrlSsl + "adService/ad/saveImgCnt";

    public static String SAVE_ALL_AD_MEDIA_URL = "http://" + staticServerHost + "/adStatisService/adImgInfo";

    public static String REPORT_AD_MEDIA_URL = "https://" + staticServerHost + "/adStatisService/adSdkImg";

    // 消息配置
    public static String NEWS_PUSH_SETTING_URL = h5ServerHostUrlSsl + "news-push-setting";

    // 政府备案
    public static String GOV_BEIAN_URL = "https://beian.miit.gov.cn/";

    // 常见问题
    public static String COMMON_QUESTION_URL = multiOpenServerHostUrlSsl + "wxskfaq";

    // 获取用户资料自身广告位
    public static String OWN_PAGE_AD_URL = userIconServerHostUrlSsl + "adService/ad/materialCnt";

    /**
     * Implemented in native code. Calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String getOaid();

    public static native String getAndroidId();

    /**
     * Starts as an empty string rather than null, so string methods can be called on it before any
     * assignment.
     */
    public static String OAID = "";

    public static String androidId = "";
    /**
     * Defaults to false and is a separate field from the native canReadAppInfo method; no Java
     * code here ties their values together.
     */
    public static boolean sCanReadAppInfo = false;
    static {
        // Static blocks and field initializers run in textual order, so this log fires after every
        // field above is set and before installAppList is created.
        Log.d(TAG, "static initializer: ");
    }
    //所有可以预装的列表
    public static List<String> installAppList = new ArrayList();

    /**
     * 加密aes key
     */
    public static String AESKey = "REPLACE_AES_KEY_";

    /**
     * Has no initializer, so it is null until some code assigns it; readers have to allow for
     * null.
     */
    public static String WX_APP_ID ;
    /**
     * 用户VIP过期时间
     * */
    public static final String VIP_CLOSE_TIME = "vip_close_time";
    /**
     * 用于记录当前运行时是否在vip时间内
     * */
    public static final String VIP_CURRENT_TIME = "vip_current_time";
    /**
     * Shares the value 1 with VIP_TYPE_LIFE, so a bare int cannot tell which of the two sets it
     * came from; compare only within one set. The VIP_TYPE_ codes below run from 0 to 4 with no
     * gaps.
     */
    public static final int SUPER_VIP_TYPE = 1;
    /** 无vip */
    public static final int VIP_TYPE_NO = 0;
    /** 终身vip */
    public static final int VIP_TYPE_LIFE = 1;
    /** 年vip */
    public static final int VIP_TYPE_YEAR = 2;
    /** 月vip */
    public static final int VIP_TYPE_MONTH = 3;
    /** 过期vip */
    public static final int VIP_TYPE_OVERDUE = 4;

    /**
     * Native, like the methods below; each one needs its native library loaded first or throws
     * UnsatisfiedLinkError.
     */
    public static native void ChangeDebugPayUrl();

    /**
     * The debug flags default to false and are plain static booleans, not volatile.
     */
    public static boolean DEBUG_PAY_URL = false;

    public static boolean DEBUG_AD_LOG = false;

    public static boolean DEBUG_AD_INIT = false;

    public static native boolean canReadAppInfo();

    public static native void changeSwitchTestUrlMjb();

    public static native void changeSwitchTestUrl();

    public static native void changeSwitchDomain();

    public static native void changeSwitchTestUrlMain();

    /**
     * Private, so no Java code outside this class can call it.
     */
    private static native void changeSecondaryDomain();

    public static native void request25Url();

    public static native void requestUrl();

    public static native void request22Url();

    /**
     * Has no initializer, so it starts at 0.
     */
    public static int UI_ID;
}
