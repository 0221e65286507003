package com.android.app.content.avds.config;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.config.AdConfigChecker;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.cache.BannerAdCacheManager;
import com.android.app.content.avds.cache.InsertHighAdCacheManager;
import com.android.app.content.avds.cache.InsertMiddleAdCacheManager;
import com.android.app.content.avds.cache.SplashHighCache;
import com.android.app.content.avds.cache.SplashMiddleCache;
import com.android.app.content.avds.banner.BannerStatistic;
import com.android.app.content.avds.bean.AdStatusBean;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.util.HttpUtil;
import com.android.nuser.NUserHelper;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.ad.AdParamsProvider;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.GzipUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.market.MarketPackages;
import com.elnovan.wxdk.settings.ActiveDateTracker;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.RomChecker;
import com.elnovan.wxdk.ad.banner.InsertAdStatistic;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.settings.SpAesStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSocketClient {
    private String logTag = AdSocketClient.class.getSimpleName();
    private Context appContext = null;
    private String serverIp = "sdk.adserver.example";
    private String ipv6ServerIp = "";
    private String ipv4ServerIp = "203.0.113.10";
    private int serverPort = 8080;
    private InputStream inputStream;
    private boolean connectServerSuccess = false;
    private String sessionId = "";
    private String adTag = "";
    private String pullType = "";
    public String apiVersion = "v0";
    public int installDay = 0;
    private int parallelNum = 0;
    private int poolNum = 15;
    private int poolTimeOut = 7500;
    public int v3Mul = 3;
    public int v3Add = 10 * 1000;
    public int v3MaxIdNum = 10;
    public int winRatio = 0;
    public int failRatio = 0;
    /** banner refresh interval (s) from the session */
    public int refreshDuration = 0;
    private String strategy = "";
    private String batchId = "";
    private String probeId = "";
    private String adType = "";
    private String adPosition = "";
    private int tagIndex = 0;
    private int adTypeValue = 0;
    private boolean disconnected = false;
    private long startTime;
    private AdConfigCache adConfigCache;
    private boolean useCacheConfig;
    private long adActionLoadTime = 0;
    private final List<ParallelAdBean> sdkBeanList = new ArrayList<>();
    private final List<ParallelAdBean> apiBeanList = new ArrayList<>();
    private String lastRequestTag = "";
    private Socket socket = null;
    private final List<Integer> biddingPlatIds = Arrays.asList(1061, 1161, 1059, 1159);
    private final List<ParallelAdBean> biddingCallbackBeanList = new ArrayList<>();
    private int minBidPrice = 0;
    private AdStatusBean adLoadStatusBean;
    private String connectFailedMsg;
    private int tryConnectCount = 0;
    private int adDoneCount = 0;
    private boolean hasHandleAdApiDone;
    private boolean hasHandleAdSdkDone;
    private boolean newSessionDone = false;
    private JSONObject newSessionBody;
    private ParallelAdBean apiHighestPriceBean;
    private AdSocketListener listener;
    private Handler adMsgHandler;
    private Handler readHandler;
    private Handler timerHandler;

    public boolean isUseCacheConfig() {
        return useCacheConfig;
    }

    public List<ParallelAdBean> getApiBeanList() {
        return apiBeanList;
    }

    public String getLastRequestTag() {
        return lastRequestTag;
    }

    public int getWinRatio() {
        return winRatio;
    }

    public int getFailRatio() {
        return failRatio;
    }

    public void setLastRequestTag(String lastRequestTag) {
        this.lastRequestTag = lastRequestTag;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    private int getAdTypeValue() {
        return adTypeValue;
    }

    public void setAdTypeValue(int adTypeValue) {
        this.adTypeValue = adTypeValue;
    }

    /** The strategy type ("ty") the server named for this session. */
    public String getTy() {
        return apiVersion;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getPullType() {
        return pullType;
    }

    public int getPoolNum() {
        return poolNum;
    }

    public int getPoolTimeOut() {
        return poolTimeOut;
    }

    public String getProbeId() {
        return probeId;
    }

    public void setTagIndex(int child) {
        tagIndex = child;
    }

    public List<ParallelAdBean> getBiddingCallbackBeanList() {
        return biddingCallbackBeanList;
    }

    public void setMinBidPrice(int minBidPrice) {
        this.minBidPrice = minBidPrice;
    }

    public AdSocketClient() {
        adActionLoadTime = System.currentTimeMillis();
    }

    public boolean connect(final Context context) {
        logTag = logTag + "_" + adType + "_" + adPosition;
        if (!AppInfoUtil.isNetworkAvailable(context)) {
            Log.e(logTag, "connect: no network");
            return false;
        }
        if (!SpM.getBoolean(context, "user_phone_info",
                "has_load_ad", false)) {
            SpM.putBoolean(context, "user_phone_info", "has_load_ad", true);
        }
        serverIp = AdSocketClient.useDomainServer() ? "sdk.adserver.example" : "203.0.113.10";
        String serverAddress = AdConfigUtil2.getServerSocketAddress(context);
        //从sp获取ip和端口，如果存在就走这个ip，端口
        if (!TextUtils.isEmpty(serverAddress)) {
            final String[] split = serverAddress.split(":");
            if (split.length >= 2) {
                serverIp = split[0];
                if (TextUtils.isDigitsOnly(split[1])) {
                    serverPort = Integer.parseInt(split[1]);
                }
                LogUtil.debug(logTag, "from sp connect: " + serverIp + ", " + serverPort);
            }
        }

        if (AdSocketClient.useDomainServer()) {
            try {
                LogUtil.debug(logTag, "connect: start getAllByName");
                InetAddress[] allByName = InetAddress.getAllByName(serverIp);
                LogUtil.debug(logTag, "connect: allByName = " + (allByName != null ? allByName.length : null));
                for (InetAddress inetAddress : allByName) {
                    LogUtil.debug(logTag, "connect: inetAddress = " + inetAddress);
                    if (inetAddress.getHostAddress().contains(":")) {
                        ipv6ServerIp = inetAddress.getHostAddress();
                    } else {
                        ipv4ServerIp = inetAddress.getHostAddress();
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug(logTag, "connect: ipv6ServerIp = " + ipv6ServerIp + ", ipv4ServerIp = " + ipv4ServerIp + ", serverIp = " + serverIp
                + ", port = " + serverPort);

        if (TextUtils.isEmpty(serverIp) || serverPort <= 0) {
            Log.e(logTag, "connect: error serverIp: " + serverIp + ", serverPort: " + serverPort);
            BiReport.builder()
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .apply("da_ad_socket_error_ip");
            return false;
        }

        boolean connected = tryConnect();

        if (socket != null && connected) {
            LogUtil.debug(logTag, "\nconnect: success \nseverIp: " + serverIp
                    + "\nserverPort: " + serverPort
                    + "\nsocket: " + socket
                    + "\nlocalIp:" + getLocalIp(context)
                    + "\nad_type: " + adType + "\nad_position: " + adPosition);
            appContext = context.getApplicationContext();
            String tmpKey = adType + "_" + AdPositionHelper.getPositionValue(adPosition);
            adLoadStatusBean = AdControlManager.INSTANCE.getAdBean(tmpKey);
            Log.d(logTag, "connect: adLoadStatusBean = " + adLoadStatusBean + ", tmpKey = " + tmpKey);

            BiReport.builder()
                    .putKey("da_ad_socket_connect_status", "connect_success")
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .apply("da_ad_socket_connect_result");

            createHandlers(context);

            readHandler.post(() -> startListening());
            return true;
        } else {
            Log.e(logTag, "connect: failed " + serverIp + ", " + serverPort);
            boolean da_ad_socket_use_cache_config = applyCacheConfig(context);
            BiReport builder = BiReport.builder()
                    .putKey("da_ad_socket_connect_status", "connect_failed")
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .putKey("da_ad_socket_use_cache_config", da_ad_socket_use_cache_config ? "有緩存" : "无缓存");
            if (!TextUtils.isEmpty(connectFailedMsg)) {
                builder.putKey("da_ad_socket_connect_failed_msg", connectFailedMsg);
            }
            builder.apply("da_ad_socket_connect_result");
            //有缓存配置时使用缓存配置
            if (da_ad_socket_use_cache_config) {
                LogUtil.debug(logTag, "connect: 连接失败，使用缓存配置");
                //处理广告请求完成
                handleAdSdkDone(true, false);
                handleAdApiDone(true, false);
                return true;
            } else {
                return false;
            }
        }
    }

    private void startListening() {
        readMessages(socket);
    }

    private boolean applyCacheConfig(Context context) {
        Log.d(logTag, "checkUseCacheConfig: ");
        adConfigCache = new AdConfigCache(context);
        boolean hasSdkCacheConfig = adConfigCache.hasSdkCacheConfig(adType, adPosition);
        Log.d(logTag, "checkUseCacheConfig: hasSdkCacheConfig = " + hasSdkCacheConfig);
        if (hasSdkCacheConfig) {
            JSONObject bodyDataJson = adConfigCache.getNewSession(adType, adPosition);
            JSONArray cacheAdSettingJsonArray = adConfigCache.getAdArray(adType, adPosition);
            if (bodyDataJson != null && cacheAdSettingJsonArray != null && cacheAdSettingJsonArray.length() > 0) {
                Log.d(logTag, "checkUseCacheConfig: 有缓存配置，使用缓存配置");
                useCacheConfig = true;
                parseSessionId(true, bodyDataJson);

                for (int x = 0; x < cacheAdSettingJsonArray.length(); x++) {
                    JSONObject adSettingCache = cacheAdSettingJsonArray.optJSONObject(x);
                    if (!shouldSkipCacheAd(context, adSettingCache)) {
                        parseAdSetting(true, adSettingCache);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // 返回true表示跳过该条缓存广告配置
    private boolean shouldSkipCacheAd(Context context, JSONObject adSettingCache) {
        int ad_source = adSettingCache.optInt("ad_plat");
        String allowAdSource = SpM.getString(context, "adConfig", "cache_filter_ad_plat", "");
        LogUtil.debug(logTag, "checkUseCacheConfig: " + ad_source + ", " + allowAdSource);
        if (!TextUtils.isEmpty(allowAdSource)) {
            List<Integer> allowAdSourceList = null;
            try {
                allowAdSourceList = new Gson().fromJson(allowAdSource, new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (allowAdSourceList != null && !allowAdSourceList.contains(ad_source)) {
                LogUtil.debug(logTag, "checkUseCacheConfig: continue " + ad_source);
                return true;
            }
            return false;
        }
        return !AvdsFactory.isJDOrManufacturer(ad_source);
    }

    private boolean tryConnect() {
        boolean connectSuccess;
        try {
            tryConnectCount++;
            socket = new Socket();
            //第一次并且有ipv6地址则连接
            if (AdSocketClient.useDomainServer()) {
                if (tryConnectCount == 1) {
                    if (!TextUtils.isEmpty(ipv6ServerIp)) {
                        serverIp = ipv6ServerIp;
                    } else if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                } else { //不是第一次则连IPV4地址
                    if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                }
            }
            int baseTime = "video".equals(adType) ? 500 : 150;
            int timeOut = baseTime * tryConnectCount;
            int maxTimeOut = 3000 / 2; //最多允许1500ms连接超时
            if (timeOut > maxTimeOut) {
                timeOut = maxTimeOut;
            }
            LogUtil.debug(logTag, "socketTryConnect: serverIp = " + serverIp + ", serverPort = " + serverPort + ", tryConnectCount = " + tryConnectCount + ", " + timeOut);
            socket.connect(new InetSocketAddress(serverIp, serverPort), timeOut);
            connectSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log.e(logTag, "connect: exception: " + msg + ", tryConnectCount = " + tryConnectCount);

            //第一次使用ipv6地址连接失败时上报
            if (AdSocketClient.useDomainServer()) {
                if (!TextUtils.isEmpty(ipv6ServerIp) && tryConnectCount == 1) {
                    saveFailedMsg(e, msg);
                    BiReport.builder()
                            .putKey("da_ad_socket_connect_status", "connect_failed")
                            .putKey("da_ad_socket_type", adType)
                            .putKey("da_ad_socket_position", adPosition)
                            .putKey("da_ad_socket_ip", serverIp)
                            .putKey("da_ad_socket_port", serverPort)
                            .putKey("da_ad_socket_connect_failed_msg", connectFailedMsg)
                            .apply("da_ad_socket_connect_result");
                }
            }

            if (tryConnectCount < 3) {
                return tryConnect();
            } else {
                saveFailedMsg(e, msg);
                connectSuccess = false;
            }
        }
        LogUtil.debug(logTag, "socketTryConnect: tryConnectCount = " + tryConnectCount + ", connectSuccess = " + connectSuccess + ", connectFailedMsg = " + connectFailedMsg);
        return connectSuccess;
    }

    private void saveFailedMsg(Exception e, String msg) {
        try {
            //保存错误信息，去掉从"from /"到"after 1"之间的本地地址部分
            if (msg != null && msg.contains("from /") && msg.contains("after 1")) {
                int startIndex = msg.indexOf("from /");
                int endIndex = msg.indexOf("after 1");
                String startString = msg.substring(0, startIndex);
                String endString = msg.substring(endIndex);
                connectFailedMsg = startString + endString;
                Log.e(logTag, "getFailedMsg: startIndex = " + startIndex + ", endIndex = " + endIndex + ", " + connectFailedMsg);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private int readFully(InputStream inputStream, byte[] b) {
        int count = 0;
        if (inputStream == null || b == null) return count;
        try {
            while (count < b.length) {
                if (disconnected) {
                    break;
                }
                int rawCount = inputStream.read(b, count, b.length - count);
                if (rawCount > 0) {
                    count += rawCount;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private void readMessages(Socket socket) {
        try {
            LogUtil.debug(logTag, "listenAndPrint: " + socket + ", connectServerSuccess = " + connectServerSuccess);
            int len = 0;
            inputStream = socket.getInputStream();
            int count = 0;
            long allTime = 0;
            long allLen = 0;
            long allunzipLen = 0;
            while (socket.isConnected()) {
                if (disconnected) {
                    break;
                }

                if (!connectServerSuccess) {
                    byte[] buffer = new byte[2];
                    len = readFully(inputStream, buffer);

                    if (len <= 0) {
                        Log.e(logTag, "listenAndPrint len invalidate : " + len);
                        continue;
                    }

                    String response = new String(buffer, 0, len);
                    LogUtil.debug(logTag, "listenAndPrint response : " + response);
                    if ("ok".equals(response)) {
                        connectServerSuccess = true;
                        //通知连接服务器成功
                        if (listener != null) {
                            listener.onHandshakeOk();
                        }
                        //发送广告请求
                        sendNewSessionMsg();
                    }
                } else {
                    SocketMessage adSocketMsgBean = null;
                    try {
                        //读取消息体的总长度
                        byte[] totalDataLen = new byte[8];
                        readFully(inputStream, totalDataLen);
                        long lenI = ByteUtil.toLong(totalDataLen);
                        if (lenI == 0) {
                            Log.e(logTag, "listenAndPrint: lenI is zero ");
                            continue;
                        }
                        //读取json的长度
                        byte[] headerLen = new byte[8];
                        readFully(inputStream, headerLen);
                        long headerDataLen = ByteUtil.toLong(headerLen);
                        if (headerDataLen <= 0 || headerDataLen > 1024 * 1024 * 10) {
                            reportError("headerLen is not valid " + headerDataLen);
                            continue;
                        }
                        byte[] haderData = new byte[(int) headerDataLen];
                        //读取json
                        readFully(inputStream, haderData);
                        long bodyDataLen = lenI - headerDataLen;
                        if (bodyDataLen < 0 || bodyDataLen > 1024 * 1024 * 10) {
                            reportError("bodyDataLen is not valid " + bodyDataLen);
                            continue;
                        }
                        byte[] bodyData = null;

                        if (bodyDataLen > 0) {
                            bodyData = new byte[(int) bodyDataLen];
                            //读取消息体
                            readFully(inputStream, bodyData);
                        }
                        adSocketMsgBean = SocketMessage.parse(haderData, bodyData);
                    } catch (Exception e) {
                        reportError("listenAndPrint has exception " + e.getMessage());
                    }
                    if (adSocketMsgBean == null) {
                        Log.e(logTag, "listenAndPrint: adSocketMsgBean is not valid");
                        continue;
                    }
                    count++;
                    String op = adSocketMsgBean.op;
                    switch (op) {
                        case "new_session":
                        case "ad":
                            processMessage(adSocketMsgBean);
                            break;
                        default:
                            Handler handler = adMsgHandler;
                            handler.sendMessage(handler.obtainMessage(101, count, 0, adSocketMsgBean));
                            break;
                    }
                }
            }
            LogUtil.debug(logTag, "listenAndPrint: while done , msgCount = " + count + ", allTime = " + allTime + ", allLen = " + allLen + ", allunzipLen = " + allunzipLen);
            Log.d(logTag, "listenAndPrint: while done");
            if (listener != null) {
                listener.onListenFinished();
            }
        } catch (Exception e) {
            Log.e(logTag, "listenAndPrint: has exception3 = " + e.getMessage());
        }
    }

    private void processMessage(SocketMessage socketMessage) {
        if (socketMessage == null) {
            return;
        }
        String op = socketMessage.op;
        if (!"ad".equals(op)) {
            LogUtil.debug(logTag, "processMessage op : " + op);
        }

        switch (op) {
            case "new_session"://返回sessionId、tag、pull_type等通用信息
                newSessionBody = socketMessage.getBody();
                Log.d(logTag, "processMessage currentNewSessionMsgBodyData : " + newSessionBody);
                adConfigCache = new AdConfigCache(appContext);
                adConfigCache.setNewSession(newSessionBody);

                parseSessionId(false, socketMessage.getBody());
                break;
            case "ad"://解析单条广告数据
                parseAdSetting(false, socketMessage.getBody());
                break;
            case "ad_sdk_done"://sdk广告请求完成
                parseSessionId(false, newSessionBody);
                handleAdSdkDone(false, false);
                if (adConfigCache != null) {
                    adConfigCache.saveSdkCache(adType, adPosition);
                }
                break;
            case "ad_api_done"://api广告请求完成
                if (apiBeanList.size() > 0) {
                    parseSessionId(false, newSessionBody);
                }
                handleAdApiDone(false, false);
                break;
            case "cancel"://服务器取消下发广告
                break;
            default:
                Log.e(logTag, "processMessage error op type");
                break;
        }
    }

    private void reportError(String errorMsg) {
        LogUtil.error(logTag, "error: " + errorMsg);
        if (isConnectedSuccess()) {
            disconnect();
        }
    }

    private void createHandlers(Context context) {
        HandlerThread handlerThread1 = new HandlerThread("ad-manager-handler");
        handlerThread1.start();
        adMsgHandler = new Handler(handlerThread1.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        if (msg.obj instanceof SocketMessage) {
                            processMessage((SocketMessage) msg.obj);
                        }
                        break;
                    default:
                        Log.e(logTag, "handleMessage: error msg: " + msg.what);
                        break;
                }
            }
        };

        HandlerThread handlerThread2 = new HandlerThread("ad-read-handler");
        handlerThread2.start();
        readHandler = new Handler(handlerThread2.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(logTag, "handleMessage: readMsgHandler: " + msg.what);
            }
        };

        HandlerThread handlerThread3 = new HandlerThread("ad-timer-handler");
        handlerThread3.start();
        timerHandler = new Handler(handlerThread3.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(logTag, "handleMessage: timerHandler: msg.what = " + msg.what);
                switch (msg.what) {
                    case 10000:
                        handlePullAdTimeOut();
                        break;
                }
            }
        };
        int adPullOutTime = AdConfigUtil2.getAdPullTimeout(context);
        timerHandler.sendEmptyMessageDelayed(10000, adPullOutTime);
        startTime = System.currentTimeMillis();
        Log.d(logTag, "createManagerHandler: start Time > adPullOutTime = " + adPullOutTime);
    }

    /**
     * 拉取广告配置超时后回调，没有sdk广告时尝试使用缓存配置
     */
    private void handlePullAdTimeOut() {
        long elapsedTime = Math.abs(System.currentTimeMillis() - startTime);
        Log.d(logTag, "handlePullAdTimeOut: TIME_MSG_PULL_AD 超时 = " + elapsedTime + ", sdkParallelAdBeanList size = " + sdkBeanList.size());

        BiReport.builder()
                .putKey("da_ad_socket_type", adType)
                .putKey("da_ad_socket_position", adPosition)
                .putKey("da_ad_socket_msg_ok", connectServerSuccess ? "ok" : "no")
                .putKey("da_ad_socket_session_id", newSessionBody == null ? "无" : "有")
                .putKey("da_ad_socket_sdk", sdkBeanList.size())
                .putKey("da_ad_socket_api", apiBeanList.size())
                .apply("da_ad_socket_wait_msg_time_out");

        boolean hasNoSdkAdButCacheConfig = sdkBeanList.isEmpty() && applyCacheConfig(appContext);
        if (hasNoSdkAdButCacheConfig) {
            handleAdSdkDone(true, true);
            handleAdApiDone(true, true);
        } else {
            parseSessionId(false, newSessionBody);
            handleAdSdkDone(false, true);
            handleAdApiDone(false, true);
        }

        if (listener != null) {
            listener.onPullTimeout();
        }
    }

    /**
     * api广告配置下发完成、超时或使用缓存时处理，只处理一次
     */
    private synchronized void handleAdApiDone(boolean fromCacheConfig, boolean timeout) {
        if (hasHandleAdApiDone) {
            Log.e(logTag, "handleAdApiDone: return hasHandleAdApiDone");
            return;
        }
        hasHandleAdApiDone = true;
        adDoneCount++;
        LogUtil.debug(logTag, "handleAdApiDone: ad api 配置" + (timeout ? "下发超时" : fromCacheConfig ? "无" : "下发完成") + "  apiParallelAdBeanList size = " + apiBeanList.size() + ", adDoneCount = " + adDoneCount);
        if (listener != null) {
            listener.onApiAdsLoaded(fromCacheConfig ? new ArrayList<>() : apiBeanList);
        }
        if (apiBeanList.size() > 0) {
            getApiHighestPriceBean(appContext);
        }
        if (adDoneCount == 2) {
            if (timerHandler != null) { //请求完成后需要把计时器取消掉
                timerHandler.removeMessages(10000);
            }
            disconnect();
        }
    }

    private synchronized void handleAdSdkDone(boolean fromCacheConfig, boolean timeout) {
        if (hasHandleAdSdkDone) {
            Log.e(logTag, "handleAdSdkDone: return hasHandleAdSdkDone"
                    + " useCacheConfig: " + fromCacheConfig + ", outTime: " + timeout
            );
            return;
        }

        hasHandleAdSdkDone = true;
        adDoneCount++;

        LogUtil.debug(logTag, "handleAdSdkDone: ad sdk 配置" + (timeout ? "下发超时" : fromCacheConfig ? "使用缓存" : "下发完成") + " sdkParallelAdBeanList size = " + sdkBeanList.size() + ", adDoneCount = " + adDoneCount);

        if (listener != null) {
            if (sdkBeanList.size() > 0) {
                BiReport.builder()
                        .putKey("da_ad_socket_type", adType)
                        .putKey("da_ad_socket_position", adPosition)
                        .putKey("da_ad_socket_use_cache_config", fromCacheConfig ? "缓存配置" : "实时配置")
                        .apply("da_ad_socket_load_sdk");
            } else {
                LogUtil.debug(logTag, "handleAdSdkDone: ad_position = " + adPosition + ", ad_type_value = " + adTypeValue);
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(AdPositionHelper.getPositionValue(adPosition)))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告配置不存在")
                        .putKey("da_tag", adTag)
                        .putKey("da_strategy_type", apiVersion)
                        .apply("da_ad_event_show");
            }
            if (listener != null) {
                listener.onSdkAdsLoaded(sdkBeanList);
            }
        }

        if (adDoneCount == 2) {
            timerHandler.removeMessages(10000);
            disconnect();
        }
    }

    private synchronized void parseAdSetting(boolean fromCache, JSONObject bodyJson) {
        if (bodyJson == null) {
            return;
        }
        try {
            //广告类型 sdk或api
            String ty = bodyJson.optString("ty");
            int id = bodyJson.optInt("id");
            //逻辑广告平台名
            String logic_plat = bodyJson.optString("logic_plat");
            //广告平台id
            int plat = bodyJson.optInt("ad_plat");
            //广告平台广告位id
            String ad_id = bodyJson.optString("ad_id");
            //竞价出价 -1 表示竞价
            int price = bodyJson.optInt("price");
            //广告价格类型，2为api竞价
            int priceType = bodyJson.optInt("price_type");
            //超时时间
            int out_time = bodyJson.optInt("out_time");
            //并行分组索引
            int arrayIndex = bodyJson.optInt("sid");
            //允许加载成功的概率
            int optPer = bodyJson.optInt("ok_per");
            int is_now = bodyJson.optInt("is_now");

            // 动态X值相关字段
            String v4_x_val = bodyJson.optString("v4_x_val"); // 动态X值列表
            int v4_x_diff = bodyJson.optInt("v4_x_diff");     // 动态X差值

            ParallelAdBean parallelAdBean = new ParallelAdBean();

            parallelAdBean.setTy(ty);
            parallelAdBean.setBeanPosition(getAdPosition());
            parallelAdBean.setTag(adTag);
            parallelAdBean.setId(String.valueOf(id));
            parallelAdBean.setLogicPlat(logic_plat);
            parallelAdBean.setAdPlat(plat);
            parallelAdBean.setAdId(ad_id);
            parallelAdBean.setOut_time(out_time);
            parallelAdBean.setOk_per(optPer);
            parallelAdBean.setArrayIndex(arrayIndex);
            parallelAdBean.setIs_now(is_now);
            parallelAdBean.setInstallDay(installDay);
            parallelAdBean.setV4_x_val(v4_x_val);  // 设置动态X值列表
            parallelAdBean.setV4_x_diff(v4_x_diff); // 设置动态X差值

            boolean addBaseCondition;
            int bannerLevel = AdPositionHelper.getPositionValue(adPosition);
            if (bannerLevel == 7) {
                addBaseCondition = (!AdShowPolicy.isAdAllowed() || !"insert".equals(getAdType())) &&
                        (!AdShowPolicy.isNativeAllowed() || !"splash".equals(getAdType()));
                if (!addBaseCondition) {
                    // 只保留可缓存平台且价格不低于最低出价的广告
                    addBaseCondition = AvdsFactory.isCacheableAdPlat(parallelAdBean.getAdPlat())
                            && !(price < minBidPrice && price != -1 && priceType != 2);
                }
            } else {
                addBaseCondition = true;
            }

            if (!addBaseCondition) {
                return;
            }

            if (TextUtils.equals(ty, "sdk")) {
                parallelAdBean.setPrice(price);
                sdkBeanList.add(parallelAdBean);

                if (!fromCache && adConfigCache != null) {
                    adConfigCache.addAdRecord(bodyJson);
                }
            } else if (TextUtils.equals(ty, "api")) {
                //过滤错误的广告平台
                if (plat >= 1000) {
                    JSONObject adApiFill = bodyJson.optJSONObject("ad_api_fill");
                    int code = adApiFill.optInt("code");

                    LogUtil.verbose(logTag, "parseAdSetting: api code = " + code + ", ad_plat = " + plat
                            + ", ad_id = " + ad_id
                            + ", price = " + price
                            + ", price_type = " + priceType
                            + ", body = " + bodyJson);

                    parallelAdBean.setCodeId(code);
                    if (code == 1) {
                        JSONObject adApiFillData = adApiFill.optJSONObject("data");
                        if (priceType == 2) {
                            parallelAdBean.setCompeteAd(true);
                        }

                        if (plat >= 1030 && plat <= 1050) {
                            JSONObject factoryData = adApiFillData != null ? adApiFillData.optJSONObject("factoryData") : null;
                            parallelAdBean.setAdData(factoryData);
                            if (price == -1) { //竞价广告
                                int biddingPrice = factoryData != null ? factoryData.optInt("price") : -1;
                                Log.d(logTag, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                parallelAdBean.setPrice(price);
                            }
                        } else {
                            parallelAdBean.setAdData(adApiFillData);
                            if (price == -1) { //竞价广告
                                int biddingPrice = adApiFillData != null ? adApiFillData.optInt("price") : -1;
                                Log.d(logTag, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                if (adApiFillData != null) {
                                    adApiFillData.put("price", price);
                                }
                                parallelAdBean.setPrice(price);
                            }
                        }

                        if (parallelAdBean.getPrice() <= 0
                                || parallelAdBean.getAdData() == null
                                || (TextUtils.isEmpty(parallelAdBean.getAdData().optString("image"))
                                        && TextUtils.isEmpty(parallelAdBean.getAdData().optString("video")))
                        ) {
                            parallelAdBean.setCodeId(0);
                            Log.e(logTag, "parseAdSetting: load success, but error config = " + parallelAdBean.getPrice() + ", adPlat = " + plat
                                    + ",  adId = " + ad_id
                                    + ", " + (parallelAdBean.getAdData() != null ? ("image: " + parallelAdBean.getAdData().optString("image") + ", video: " + parallelAdBean.getAdData().optString("video")) : ("null")));
                        }
                        parallelAdBean.setApiLoadSuccessTime(System.currentTimeMillis());
                    }
                    apiBeanList.add(parallelAdBean);
                    //此处上报数据
                    ThreadUtil.execute(() -> reportApiAdAsync(parallelAdBean));
                } else {
                    Log.e(logTag, "parseAdSetting: error ad plat: " + bodyJson.toString());
                }
            } else {
                Log.e(logTag, "parseAdSetting: error type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportApiAdAsync(ParallelAdBean parallelAdBean) {
        statisticForApiAd(parallelAdBean);
    }

    private void statisticForApiAd(ParallelAdBean parallelAdBean) {
        LogUtil.debug(logTag, "statisticForApiAd: " + parallelAdBean);
        if (parallelAdBean == null) {
            Log.e(logTag, "statisticForApiAd: parallelAdBean is null");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("adPlat", parallelAdBean.getAdPlat());
        params.put("adId", parallelAdBean.getAdId());
        boolean competeAd = parallelAdBean.isCompeteAd();
        //调起竞价广告，无论真实广告多少钱都上报-1
        if (competeAd) {
            params.put("price_param", -1);
            params.put("price", parallelAdBean.getPrice());
        } else {
            params.put("price_param", parallelAdBean.getPrice());
        }

        params.put("tag", adTag);
        params.put("da_ad_from", AdControlManager.INSTANCE.getPositionName(AdPositionHelper.getPositionValue(adPosition)));
        switch (adType) {
            case "banner":
                BannerStatistic.reportBannerEvent(appContext, 1000, params, tagIndex, parallelAdBean.getIs_now());
                if (adLoadStatusBean != null) {
                    adLoadStatusBean.incrementPullAdCount();
                    adLoadStatusBean.addAdId(parallelAdBean.getAdId());
                }
                if (parallelAdBean.getCodeId() == 1) {
                    BannerStatistic.reportBannerEvent(appContext, 1001, params, tagIndex, parallelAdBean.getIs_now());
                } else if (parallelAdBean.getCodeId() == 504) {
                    BannerStatistic.reportBannerEvent(appContext, 1003, params, tagIndex, parallelAdBean.getIs_now());
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.incrementOutTimeCount();
                        adLoadStatusBean.addOutTimeAdId(parallelAdBean.getAdId());
                    }
                } else {
                    BannerStatistic.reportBannerEvent(appContext, 1002, params, tagIndex, parallelAdBean.getIs_now());
                }
                break;
            case "insert":
                InsertAdStatistic bean = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + tagIndex);
                if (bean != null) {
                    bean.reportInsertAd(appContext, 1000, params, tagIndex, parallelAdBean);
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.incrementPullAdCount();
                        adLoadStatusBean.addAdId(parallelAdBean.getAdId());
                    }
                    if (parallelAdBean.getCodeId() == 1) {
                        bean.reportInsertAd(appContext, 1001, params, tagIndex, parallelAdBean);
                    } else if (parallelAdBean.getCodeId() == 504) {
                        bean.reportInsertAd(appContext, 1003, params, tagIndex, parallelAdBean);
                        if (adLoadStatusBean != null) {
                            adLoadStatusBean.incrementOutTimeCount();
                            adLoadStatusBean.addOutTimeAdId(parallelAdBean.getAdId());
                        }
                    } else {
                        bean.reportInsertAd(appContext, 1002, params, tagIndex, parallelAdBean);
                    }

                }
                break;
            case "splash":
                SplashManager.getInstance().handleSplashStatistic(appContext, 1000, params, tagIndex, parallelAdBean);
                if (adLoadStatusBean != null) {
                    adLoadStatusBean.incrementPullAdCount();
                    adLoadStatusBean.addAdId(parallelAdBean.getAdId());
                }
                if (parallelAdBean.getCodeId() == 1) {
                    SplashManager.getInstance().handleSplashStatistic(appContext, 1001, params, tagIndex, parallelAdBean);
                } else if (parallelAdBean.getCodeId() == 504) {
                    SplashManager.getInstance().handleSplashStatistic(appContext, 1003, params, tagIndex, parallelAdBean);
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.incrementOutTimeCount();
                        adLoadStatusBean.addOutTimeAdId(parallelAdBean.getAdId());
                    }
                } else {
                    SplashManager.getInstance().handleSplashStatistic(appContext, 1002, params, tagIndex, parallelAdBean);
                }
                break;
        }
    }

    private synchronized void parseSessionId(final boolean isCache, JSONObject bodyDataJson) {
        if (newSessionDone) {
            Log.e(logTag, "parseSessionId: new_session_done = " + newSessionDone);
            return;
        }
        newSessionDone = true;
        LogUtil.debug(logTag, "parseSessionId: isCache = " + isCache + ", bodyDataJson = " + (bodyDataJson != null ? bodyDataJson.toString() : null) + ", new_session_done = " + newSessionDone);
        if (bodyDataJson != null) {
            String sessionId = bodyDataJson.optString("session_id");
            if (!TextUtils.isEmpty(sessionId)) {
                setSessionId(sessionId);
            }
            String tag = bodyDataJson.optString("tag");
            if (!TextUtils.isEmpty(tag)) {
                adTag = tag;
                logTag = logTag + "_" + adTag;
            } else {
                Log.e(logTag, "parseSessionId: error ad config, no adTag");
            }
            String pull_type = bodyDataJson.optString("pull_type");
            String ty = bodyDataJson.optString("ty");
            int install_day = bodyDataJson.optInt("install_day");
            this.pullType = pull_type;
            this.apiVersion = ty;
            this.installDay = install_day;
            this.strategy = bodyDataJson.optString("strategy");
            LogUtil.debug(logTag, "parseSessionId: pull_type = " + pull_type + ", ty = " + ty);
            this.parallelNum = bodyDataJson.optInt("parallel_num");
            this.poolNum = bodyDataJson.optInt("pool_num");
            this.poolTimeOut = bodyDataJson.optInt("pool_time_out");

            if (TextUtils.equals(ty, "v3")) {
                this.v3Mul = bodyDataJson.optInt("v3_mul");
                this.v3Add = bodyDataJson.optInt("v3_add");
                this.v3MaxIdNum = bodyDataJson.optInt("v3_max_id_num");
                LogUtil.debug(logTag, "parseSessionId: v3_mul = " + v3Mul + ", v3_add = " + v3Add + ", v3_max_id_num = " + v3MaxIdNum);
            }
            if (TextUtils.equals("max", pull_type)) {
                Log.d(logTag, "parseSessionId: ad新并行策略: " + adTag + ", ty = " + ty);
                this.batchId = bodyDataJson.optString("batch_id");
                this.probeId = bodyDataJson.optString("probe_id");
                LogUtil.debug(logTag, "parseSessionId: parallel_num = " + this.parallelNum + ", pool_num = " + this.poolNum
                        + ", pool_time_out = " + this.poolTimeOut + ", strategy = " + strategy
                        + ", batch_id = " + batchId
                        + ", probe_id = " + probeId);
            } else if (TextUtils.equals("parallel", pull_type)) {
                Log.d(logTag, "parseSessionId: ad老并行策略: " + adTag + ", ty = " + ty);
            }

            this.winRatio = bodyDataJson.optInt("win_ratio");
            this.failRatio = bodyDataJson.optInt("fail_ratio");
            this.refreshDuration = bodyDataJson.optInt("refresh_duration");

            String user_type = bodyDataJson.optString("user_type");
            String wls_type = bodyDataJson.optString("wls_type");
            String service_ip = bodyDataJson.optString("service_ip");
            String open_times = bodyDataJson.optString("open_times");
            LogUtil.debug(logTag, "parseSessionId: user_type=" + user_type + ", wls_type=" + wls_type + ", service_ip=" + service_ip + ", open_times=" + open_times);
            if (!TextUtils.isEmpty(user_type)) {
                BiReport.Companion.addParamsProvider((AdParamsProvider) () -> buildUserInfoMap(user_type, wls_type, service_ip, open_times));
            }
            if (listener != null) {
                listener.onSessionParsed();
            }
        } else {
            reportError("parseSessionId no sessionId");
        }
    }

    private static Map buildUserInfoMap(String user_type, String wls_type, String service_ip, String open_times) {
        Map map = new HashMap();
        map.put("da_ad_user_type_ad", user_type);
        map.put("da_is_wls_true_ad", wls_type);
        map.put("da_user_client_ip_ad", service_ip);
        map.put("da_open_app_times_ad", open_times);
        return map;
    }

    private void sendNewSessionMsg() {
        Log.d(logTag, "sendMsgToSeverForSessionId: ");
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("version", 3).put("op", "new_session");
            JSONObject bodyJson = buildBodyJson(appContext);

            int originLen = headerJson.toString().getBytes().length;
            LogUtil.verbose(logTag, "sendMsgToSeverForSessionId: origin =  " + bodyJson);
            //数据加密
            String aes = SpAesStore.encrypt(bodyJson.toString());
            LogUtil.verbose(logTag, "sendMsgToSeverForSessionId: start gzip ");
            long startTime = System.currentTimeMillis();
            //gzip压缩
            byte[] bodyDataByteArray = GzipUtil.compress(aes);
            long gzipTime = System.currentTimeMillis() - startTime;

            LogUtil.verbose(logTag, "sendMsgToSeverForSessionId: end gzip " + "diffTime = " + gzipTime);

            //总长度，json + 压缩长度
            int totalLength = originLen + bodyDataByteArray.length;
            byte[] totalLength2ByteArray = ByteUtil.toBytes(totalLength);
            byte[] headerDataLength2ByteArray = ByteUtil.toBytes(originLen);
            byte[] headerDataByteArray = headerJson.toString().getBytes();
            ByteArrayOutputStream allOutputSteam = new ByteArrayOutputStream();
            allOutputSteam.write(totalLength2ByteArray);
            allOutputSteam.write(headerDataLength2ByteArray);
            allOutputSteam.write(headerDataByteArray);
            allOutputSteam.write(bodyDataByteArray);
            byte[] allData = allOutputSteam.toByteArray();
            sendBytes(socket, allData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
        }
    }

    public synchronized ParallelAdBean getApiHighestPriceBean(Context context) {
        if (apiHighestPriceBean != null) {
            return apiHighestPriceBean;
        }

        AvdsFactory s2sFactory = InitFactory.initAdFactory(context, 1030);
        LogUtil.debug(logTag, "getApiHighestPriceParallelAdBean: avdsFactory = " + s2sFactory);
        if (s2sFactory == null) {
            Log.e(logTag, "getApiHighestPriceParallelAdBean: not support zm s2s ad");
            return null;
        }
        List<ParallelAdBean> apiBeanList = getApiBeanList();
        List<ParallelAdBean> apiList = new ArrayList<>(apiBeanList);
        LogUtil.debug(logTag, "getApiHighestPriceParallelAdBean: apiList size = " + apiList.size());
        List<ParallelAdBean> apiSuccessList = new ArrayList<>();
        for (ParallelAdBean api : apiList) {
            if (api.getCodeId() == 1) {
                apiSuccessList.add(api);
            }
        }

        LogUtil.debug(logTag, "getApiHighestPriceParallelAdBean: apiSuccessList size = " + apiSuccessList.size() + ", " + getAdPosition() + ", " + getAdType());
        ParallelAdBean highPriceBean = null;
        if (apiSuccessList.size() > 0) {
            Collections.sort(apiSuccessList);
            highPriceBean = apiSuccessList.get(0);
            if (AdPositionHelper.getPositionValue(getAdPosition()) == 7) {
                for (int i = 0; i < apiSuccessList.size(); i++) { //把1价的也加入到缓存中
                    ParallelAdBean parallelAdBean = apiSuccessList.get(i);
                    if (parallelAdBean == null) {
                        continue;
                    }
                    if (AvdsFactory.isCacheableAdPlat(parallelAdBean.getAdPlat())) {
                        LogUtil.debug(logTag, "getApiHighestPriceParallelAdBean: is cacheable plat = " + parallelAdBean.getAdPlat());
                        if (AdShowPolicy.isAdAllowed() && "insert".equals(getAdType())) {
                            InsertHighAdCacheManager.addBean(3, parallelAdBean);
                            if (InsertHighAdCacheManager.getCacheSize() > AdShowPolicy.maxCacheSize) { //移除多余的缓存
                                InsertHighAdCacheManager.removeBeanAt(AdShowPolicy.maxCacheSize, true);
                            }
                        } else if (AdShowPolicy.isNativeAllowed() && "splash".equals(getAdType())) {
                            SplashHighCache.putAd(3, parallelAdBean);
                            if (SplashHighCache.getCount() > AdShowPolicy.maxCacheSize) { //移除多余的缓存
                                SplashHighCache.fetchAdAt(AdShowPolicy.maxCacheSize, true);
                            }
                        }
                    }
                }
            } else if (isBiddingEnabled() || AdShowPolicy.isBannerAllowed() && "insert".equals(getAdType()) || AdShowPolicy.isInterstitialAllowed() && "splash".equals(getAdType()) || AdShowPolicy.isRewardAllowed() && "banner".equals(getAdType())) {
                for (int i = 1; i < apiSuccessList.size(); i++) { //非1价广告需要填充
                    ParallelAdBean parallelAdBean = apiSuccessList.get(i);
                    if (parallelAdBean == null) {
                        continue;
                    }
                    int adPlat = parallelAdBean.getAdPlat();
                    //保存返回的广告，供应用使用
                    // 插屏广告位缓存非1价广告
                    if (AdShowPolicy.isBannerAllowed() && "insert".equals(getAdType())) {
                        insertAdBeanToCache(parallelAdBean, "已填充的非1价api插屏广告");
                        // 开屏广告位缓存非1价广告
                    } else if (AdShowPolicy.isInterstitialAllowed() && "splash".equals(getAdType())) {
                        insertAdBeanToCache(parallelAdBean, "已填充的非1价api开屏广告");
                        // banner广告位缓存非1价广告
                    } else if (AdShowPolicy.isRewardAllowed() && "banner".equals(getAdType())) {
                        insertAdBeanToCache(parallelAdBean, "已填充的非1价api Banner广告");
                    } else if (isBiddingEnabled()) {
                        //非1价的竞价平台广告，用于竞价失败回调
                        if (biddingPlatIds.contains(adPlat)) {
                            biddingCallbackBeanList.add(parallelAdBean);
                        }
                    }
                }
            }
        }

        LogUtil.verbose(logTag, "getApiHighestPriceParallelAdBean: biddingCallbackBeanList=" + biddingCallbackBeanList);
        String insertStr = "insert".equals(getAdType()) ? ", msg_insert_cache" : "";
        LogUtil.debug(logTag, insertStr + ", getApiHighestPriceParallelAdBean: " + highPriceBean);
        apiHighestPriceBean = highPriceBean;
        return highPriceBean;
    }

    public void insertAdBeanToCache(ParallelAdBean adBean, String msg) {
        LogUtil.debug(logTag, "insertAdBeanToCache ");
        if (!isRealAdType(getAdPosition()) || !AvdsFactory.isCacheableAdPlat(adBean.getAdPlat())) {
            return;
        }
        try {
            LogUtil.debug(logTag, "insertAdBeanToCache msg=" + msg + ", " + getAdType() + ", " + adBean);
            if ("insert".equals(getAdType())) {
                if (AdShowPolicy.isStringAllowed(adPosition)) {
                    InsertMiddleAdCacheManager.addBean(3, adBean);
                }
                int cacheSize = InsertMiddleAdCacheManager.getCacheSize();
                if (cacheSize > AdShowPolicy.maxCacheSize) { //移除多余的缓存
                    ParallelAdBean firstAvailableAd = InsertMiddleAdCacheManager.removeBeanAt(InsertMiddleAdCacheManager.getAdjustedIndex(AdControlManager.INSTANCE.getAdChannelName(AppContextHolder.getContext(), 2, tagIndex)), true);
                    if (firstAvailableAd != null && "api".equals(firstAvailableAd.getTy()) && biddingPlatIds.contains(firstAvailableAd.getAdPlat())) {
                        biddingCallbackBeanList.add(firstAvailableAd);
                    }

                }
            } else if ("splash".equals(getAdType())) {
                SplashMiddleCache.putAd(3, adBean);
                int cacheSize = SplashMiddleCache.getCount();
                if (cacheSize > AdShowPolicy.maxCacheSize) { //移除多余的缓存
                    ParallelAdBean firstAvailableAd = SplashMiddleCache.fetchAdAt(SplashMiddleCache.clampIndex(AdControlManager.INSTANCE.getAdChannelName(AppContextHolder.getContext(), 4, tagIndex)), true);
                    if (firstAvailableAd != null && "api".equals(firstAvailableAd.getTy()) && biddingPlatIds.contains(firstAvailableAd.getAdPlat())) {
                        biddingCallbackBeanList.add(firstAvailableAd);
                    }
                }
            } else if ("banner".equals(getAdType())) {
                BannerAdCacheManager.addBean(3, adBean);
                int cacheSize = BannerAdCacheManager.getCacheSize();
                if (cacheSize > AdShowPolicy.maxCacheSize) { //移除多余的缓存
                    ParallelAdBean firstAvailableAd = BannerAdCacheManager.removeBean(BannerAdCacheManager.getFirstAvailableAd(AdControlManager.INSTANCE.getAdChannelName(AppContextHolder.getContext(), 1, tagIndex)), true);
                    if (firstAvailableAd != null && "api".equals(firstAvailableAd.getTy()) && biddingPlatIds.contains(firstAvailableAd.getAdPlat())) {
                        biddingCallbackBeanList.add(firstAvailableAd);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug(logTag, "insertAdBeanToCache, e: " + e.getMessage() + ", bean: " + adBean);
        }
    }

    public boolean isRealAdType(String s) {
        return !TextUtils.equals(s, "cache") && !TextUtils.equals(s, "switch");
    }

    public List<List<ParallelAdBean>> groupByArrayIndex(List<ParallelAdBean> lists) {
        List<List<ParallelAdBean>> result = new ArrayList<>();
        Log.d(logTag, "getParalleAdConfigList: ad list start");
        HashMap<Integer, List<ParallelAdBean>> adMap = new HashMap<>();
        for (ParallelAdBean pb : lists) {
            if (!adMap.containsKey(pb.getArrayIndex())) {
                List<ParallelAdBean> tmpList = new ArrayList<>();
                tmpList.add(pb);
                adMap.put(pb.getArrayIndex(), tmpList);
            } else {
                adMap.get(pb.getArrayIndex()).add(pb);
            }
        }
        Set<Integer> keySet = adMap.keySet();
        for (Integer i : keySet) {
            result.add(adMap.get(i));
        }
        String insertStr = "insert".equals(getAdType()) ? ", msg_insert_cache" : "";
        Log.d(logTag, insertStr + ", getParalleAdConfigList: lists size = " + result.size());
        return result;
    }

    private JSONObject buildBodyJson(Context context) {
        JSONObject bodyJson = new JSONObject();
        try {

            AdConfigCache.checkNeedClearAdShowTimes(context);

            bodyJson.put("session_id", getSessionId());
            bodyJson.put("ad_ty", getAdType());
            bodyJson.put("ad_pos", getAdPosition());
            bodyJson.put("pkgname", context.getPackageName());
            bodyJson.put("chid", DualaidApkInfoUser.getMainChId(context));
            bodyJson.put("subchid", DualaidApkInfoUser.getSubChId(context));
            bodyJson.put("nuserid_channel", NUserHelper.getNUserIdChannelId(context));
            bodyJson.put("nuserid_sub_channel", NUserHelper.getNUserIdSubChannelId(context));
            bodyJson.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            bodyJson.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            bodyJson.put("screen_width", AppInfoUtil.getScreenWidth(context));
            bodyJson.put("screen_height", AppInfoUtil.getScreenHeight(context));
            bodyJson.put("model", AppInfoUtil.getModel());
            bodyJson.put("product", AppInfoUtil.getProduct());
            bodyJson.put("manufacturer", AppInfoUtil.getManufacturer());
            bodyJson.put("brand", AppInfoUtil.getBrand());
            bodyJson.put("androidid", AppInfoUtil.getAndroidId(context));
            bodyJson.put("oaid", DualaidApkInfoUser.getOAID(context));
            bodyJson.put("ua", AppInfoUtil.getUserAgent(context));
            bodyJson.put("app_list", AppListUtil.getAppList(context));
            bodyJson.put("pkg_list", AppListUtil.getPkgList());
            bodyJson.put("os_ver_code", AppInfoUtil.getOsVersionCode());
            bodyJson.put("os_ver_name", AppInfoUtil.getOsVersionName());
            bodyJson.put("apiVer", 13);
            bodyJson.put("mac", NetworkUtil.getMac(context));
            bodyJson.put("networktype", NetworkUtil.getNetworkType(context));
            bodyJson.put("lang", AppInfoUtil.getLanguage());
            bodyJson.put("density", AppInfoUtil.getDensity(context));
            bodyJson.put("density_1", NetworkUtil.getScreenDensity(context));
            bodyJson.put("ip", AppInfoUtil.getIp());
            bodyJson.put("app_store_vc", NetworkUtil.getAppStoreVersionCode(context));
            bodyJson.put("an_ip", AppInfoUtil.getAnIp());
            bodyJson.put("open_app_times", AdConfigUtil.getLast3DaysAppLaunchCount(context));
            bodyJson.put("history_open_app_times", AdConfigUtil.getHistoryAppLaunchCount(context));
            bodyJson.put("mm_open_app_times", AdConfigUtil.getMMAppLaunchCount(context));
            bodyJson.put("other_open_app_times", AdConfigUtil.getOtherAppLaunchCount(context));
            bodyJson.put("first_ap_time", AppContextHolder.getFirstAppTime(context));
            bodyJson.put("wx_login_success", AdConfigUtil.checkWxHasLoginSuccess(context));
            bodyJson.put("active_days", ActiveDateTracker.getAppActiveDays(context));// 累计活跃天数
            bodyJson.put("isEmulator", AppInfoUtil.isEmulator(context) ? 1 : 0);// 是否模拟器
            bodyJson.put("ab_info", AppContextHolder.getAbInfo(context));// a/b实验信息
            bodyJson.put("first_vc", DualaidApkInfoUser.getFirstApkVersion(context));// 初始安装时的包版本
            bodyJson.put("ab_list", new JSONArray(AdConfigChecker.getAbList()));// ab测试列表
            bodyJson.put("nuser_platform", DualaidApkInfoUser.getTouFangPlatFrom(context));//投放平台
            double locationLatitude = AdNewConfigUtil.INSTANCE.getLocationLatitude(context);
            double locationLongitude = AdNewConfigUtil.INSTANCE.getLocationLongitude(context);
            if (locationLatitude != 0) {
                bodyJson.put("latitude", locationLatitude);
            }
            if (locationLongitude != 0) {
                bodyJson.put("longitude", locationLongitude);
            }
            String adResult = new AdConfigCache(context).getAdResult(getAdType(), getAdPosition());
            if (!TextUtils.isEmpty(adResult)) {
                try {
                    bodyJson.put("last_win2", new JSONArray(adResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                bodyJson.put("cpu_cores", Runtime.getRuntime().availableProcessors());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            String cityipv4 = DualaidApkInfoUser.getCityipv4(context);
            if (!TextUtils.isEmpty(cityipv4)) {
                bodyJson.put("ipv4", cityipv4);
            }

            String ad_show_times = AdConfigCache.getAdShowTimes(context);
            if (!TextUtils.isEmpty(ad_show_times)) {
                bodyJson.put("ad_show_times", ad_show_times);
            }
            String supportPlat = AdConfigUtil.getSupportPlat(context);
            if (!TextUtils.isEmpty(supportPlat)) {
                JSONArray supportArray = new JSONArray();
                JSONArray subAdPlatJsonArray = new JSONArray(supportPlat);
                for (int i = 0; i < subAdPlatJsonArray.length(); i++) {
                    JSONObject subJson = subAdPlatJsonArray.optJSONObject(i);
                    int adPlat = subJson.optInt("AdPlat");
                    int supportPlatOfPosition = subJson.optInt(adType, 0);
                    if (supportPlatOfPosition > 0) {
                        supportArray.put(adPlat);
                    }
                }
                bodyJson.put("support_ad_plat", supportArray);
            } else {
                Log.e(logTag, "getBodyJson: supportPlat is empty");
            }
            bodyJson.put("support_bidding_plat", AdConfigUtil.getSupportBiddingPlat());
            // 获取已安装应用的版本号
            JSONArray marketVersion = new JSONArray();
            for (String pkg : MarketPackages.PACKAGE_NAMES) {
                int versionCode = GameUtil.getVersionCode(context, pkg);
                if (versionCode > 0) {
                    JSONObject json = new JSONObject();
                    json.put(pkg, versionCode);
                    marketVersion.put(json);
                }
            }
            if (marketVersion.length() > 0) {
                bodyJson.put("market_version", marketVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyJson;

    }

    public boolean isConnectedSuccess() {
        boolean isConnectSuccess = socket != null && socket.isConnected() && connectServerSuccess;
        Log.d(logTag, "isConnectedSuccess: " + isConnectSuccess + ", " + connectServerSuccess);
        return isConnectSuccess;
    }

    private String getLocalIp(Context context) {
        return null;
    }

    public void disconnect() {
        LogUtil.debug(logTag, "disconnect: " + disconnected);
        disconnected = true;

        if (socket != null) {
            try {
                if (!socket.isClosed() && socket.getOutputStream() != null) {
                    socket.getOutputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "disconnect: outputStream close exception: " + e.getMessage());
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "disconnect: inputStream close exception: " + e.getMessage());
                }
            }
            try {
                if (!socket.isClosed()) {
                    socket.close();
                    LogUtil.debug(logTag, "disconnect: success " + serverIp + ", " + serverPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "disconnect: socket close exception: " + e.getMessage());
            }
            connectServerSuccess = false;
        }
    }

    private void sendBytes(Socket socket, byte[] bytes) {
        try {
            socket.getOutputStream().write(bytes);
            LogUtil.debug(logTag, "sendMsgToSever: end");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static boolean useDomainServer() {
        return true;
    }

    public void sendLossNotification(Context context, ParallelAdBean parallelAdBean) {
        if (!isBiddingEnabled()) {
            return;
        }

        List<ParallelAdBean> biddingCallbackBeanList = getBiddingCallbackBeanList();
        LogUtil.verbose(logTag, "sendLossNotification: " + failRatio + ", " + biddingCallbackBeanList.size());
        if (!biddingCallbackBeanList.isEmpty()) {
            int price = parallelAdBean.getPrice();
            for (ParallelAdBean nextCallback : biddingCallbackBeanList) {
                Log.d(logTag, "sendLossNotification: getAdPlat=" + nextCallback.getAdPlat());
                if (AvdsFactory.isIQYPlat(nextCallback.getAdPlat()) && failRatio > 0) {
                    int lossPrice = Math.round(failRatio * price / 100.0f);
                    reportIqyLoss(parallelAdBean, nextCallback, lossPrice);
                    continue;
                }

                List<String> biddingLossUrlList = AdConfigUtil.getBiddingLossUrl(nextCallback);
                int biddingCpId = AvdsFactory.checkHWBiddingLoss(parallelAdBean.getAdPlat());
                for (String nextLossUrl : biddingLossUrlList) {
                    int random = new Random().nextInt(20);
                    LogUtil.debug(logTag, "sendLossNotification: origin url = " + nextLossUrl);
                    //竞价失败通知，上报价格在胜出价格上随机上浮
                    String finalLossUrl = nextLossUrl
                            .replace("ZM_AUCTION_PRICE", "" + Math.round(price * (random + 1000.0f) / 1000.0f) / 100.0f)
                            .replace("ZM_AUCTION_CP_ID", String.valueOf(biddingCpId))
                            .replace("ZM_AUCTION_LOSS", "102");

                    LogUtil.debug(logTag, "sendLossNotification: replace = " + finalLossUrl);
                    HttpUtil.getInstance().get(context, finalLossUrl, new HttpUtil.Callback() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtil.debug(logTag, "sendLossNotification onSuccess: response = " + response);
                        }

                        @Override
                        public void onFailed(String info) {
                            LogUtil.debug(logTag, "onFailed: info = " + info);
                        }
                    });
                }
            }
        }
    }

    private void reportIqyLoss(ParallelAdBean parallelAdBean, ParallelAdBean nextCallback, int lossPrice) {
        JSONObject adData = nextCallback.getAdData();
        Log.d(logTag, "reportIQYLoss: adData = " + adData);
        if (adData != null) {
            String ext_info = adData.optString("ext_info");
            Log.d(logTag, "reportIQYLoss: ext_info = " + ext_info);
            try {
                JSONObject extInfoJsonObject = new JSONObject(ext_info);
                extInfoJsonObject.put("ad_zone", nextCallback.getAdId());
                extInfoJsonObject.put("access_type", 1);
                extInfoJsonObject.put("bid_status", 1);
                //竞胜方标识
                extInfoJsonObject.put("winner_dsp", NetworkUtil.getWinnerDsp(parallelAdBean.getAdPlat()));
                //竞胜方结算价格
                extInfoJsonObject.put("winner_price", lossPrice);
                extInfoJsonObject.put("winner_price_type", 0);
                extInfoJsonObject.put("lose_reason", 1);
                Log.d(logTag, "sendLossNotification: ext_info = " + extInfoJsonObject);
                HttpUtil.getInstance().post("https://bidinfo-ssp.iqiyi.com/bid_info", extInfoJsonObject.toString(), new HttpUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug(logTag, "sendLossNotification onSuccess: response = " + response);
                    }

                    @Override
                    public void onFailed(String info) {
                        LogUtil.debug(logTag, "onFailed: info = " + info);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isBiddingEnabled() {
        return RomChecker.isPrimaryRom() || RomChecker.isSecondaryRom();
    }

    public void destroy() {
        Log.d(logTag, "destroy: ");
        disconnect();
        setListener(null);
        Handler[] handlers = {readHandler, adMsgHandler, timerHandler};
        for (Handler handler : handlers) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quitSafely();
            }
        }
    }

    public void setListener(AdSocketListener listener) {
        this.listener = listener;
    }

    @Deprecated
    public long getElapsedMillis() {
        return Math.abs(System.currentTimeMillis() - adActionLoadTime);
    }

    @Override
    public String toString() {
        return "AdSocketClient{" +
                "TAG='" + logTag + '\'' +
                ", applicationContext=" + appContext +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", connectServerSuccess=" + connectServerSuccess +
                ", session_id='" + sessionId + '\'' +
                ", ad_tag='" + adTag + '\'' +
                ", pull_type='" + pullType + '\'' +
                ", ty='" + apiVersion + '\'' +
                ", parallel_num=" + parallelNum +
                ", pool_num=" + poolNum +
                ", pool_time_out=" + poolTimeOut +
                ", v3_mul=" + v3Mul +
                ", v3_add=" + v3Add +
                ", v3_max_id_num=" + v3MaxIdNum +
                ", strategy='" + strategy + '\'' +
                ", batch_id='" + batchId + '\'' +
                ", probe_id='" + probeId + '\'' +
                ", ad_type='" + adType + '\'' +
                ", ad_position='" + adPosition + '\'' +
                ", ad_type_value=" + adTypeValue +
                ", disconnect=" + disconnected +
                ", startTime=" + startTime +
                ", adConfigCache=" + adConfigCache +
                ", useCacheConfig=" + useCacheConfig +
                ", adActionLoadTime=" + adActionLoadTime +
                ", adDoneCount=" + adDoneCount +
                ", hasHandleAdApiDone=" + hasHandleAdApiDone +
                ", hasHandleAdSdkDone=" + hasHandleAdSdkDone +
                ", has_new_session_done=" + newSessionDone +
                '}';
    }

    public interface AdSocketListener {
        void onHandshakeOk();

        void onSessionParsed();

        void onApiAdsLoaded(List<ParallelAdBean> apiParallelAdsBeanList);

        void onSdkAdsLoaded(List<ParallelAdBean> sdkParallelAdsList);

        /**
         * 拉取广告配置超时
         */
        void onPullTimeout();

        void onListenFinished();

    }

}
