/*
 * Runs parallel ad loading over a pool of worker threads. prepareHandler must come first: it
 * initializes the platforms, starts the manager thread and the IDLE workers, and arms the round
 * deadline (message 1004). Beans given to addAdBeanList before that are reported as OUTTIME at
 * once. For each 1000 message, the manager thread takes the head of the sorted waiting list, hands
 * it to an idle worker and tracks it as loading. Result messages 1001 to 1003 mark its worker
 * IDLE, queue the next dispatch and pass the bean to onAdBeanFinished. Events from loaded ads go
 * to a cache callback or to callBack.
 */
package com.android.app.content.avds.loader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ViewGroup;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.bean.AdStatusBean;
import com.android.app.content.avds.cache.BannerAdCacheManager;
import com.android.app.content.avds.cache.InsertHighAdCacheManager;
import com.android.app.content.avds.cache.InsertMiddleAdCacheManager;
import com.android.app.content.avds.cache.SplashHighCache;
import com.android.app.content.avds.cache.SplashMiddleCache;
import com.android.app.content.avds.config.AdPositionHelper;
import com.android.app.util.MemoryInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ParamBuilder;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：广告并行拉取管理者
 */

public abstract class ParallelAdManager<T> {

    public String logTag = "AdThreadPoolManager2";
    public Handler managerHandler;//负责调度的handler
    public AdStatusBean currentBean;
    /**
     * When true, emptying the waiting list never cancels message 1004, so the round deadline stays
     * scheduled even after every dispatched load has finished.
     */
    public boolean isBidding = false;//是否是竞价流程
    /**
     * 广告平台加载的集合
     */
    public List<ParallelAdBean> allAdBeans = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    public List<Integer> adIndexList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 加载成功的广告
     */
    public List<ParallelAdBean> loadedAdBeans = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    public List<ParallelAdBean> failedAdBeans = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    /**
     * Key used to look up the insert cache managers' callbacks in onAdHandle2 and onAdDismissed2.
     */
    protected ParallelAdBean mainBean;
    public int adPosition;
    public String positionName;
    public String adCodeName;
    public String adStyle;
    public int adIndex;
    public int scene;
    public long startTime;
    public int retryCount;
    public Runnable timeoutTask;
    /**
     * Compared by reference with the ad passed to onAdDismissed2. For non-cache beans and insert
     * cache beans, the dismissal of any other ad object is ignored.
     */
    public T bestSplash;
    /**
     * 等待拉取的广告
     */
    private List<ParallelAdBean> waitingAdBeanList = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    /**
     * 正在拉取的广告
     */
    private List<ParallelAdBean> loadingAdBeanList = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    List<ParallelAdBean> pendingAdBeanList = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    /**
     * Read by changeAdHandlerStatus to find the worker that loaded a bean so it can be marked IDLE
     * again; a bean missing here leaves its worker BUZY.
     */
    Map<ParallelAdBean, Handler> adBeanHandlerMap = new ConcurrentHashMap<>();
    CallBackForAdAction callBack;
    /**
     * 每个加载广告的handler及其状态
     */
    private Map<Handler, HandlerStatus> handlerStatusMap = new ConcurrentHashMap<>();
    Map<Handler, Integer> handlerLoadCountMap = new ConcurrentHashMap<>();
    private Map<Handler, List<String>> handlerLogMap = new ConcurrentHashMap<>();
    /**
     * Worker count passed by prepareHandler. initThreadHandler lowers values of 10 or more to 6 on
     * API 27 and below, so the default 15 yields 6 workers there.
     */
    public int parallelPoolCount = 15;
    /**
     * Delay in milliseconds before message 1004 ends the whole round; the default is 10 000 ms.
     */
    public int poolTimeOut = 10 * 1000;
    private boolean biddingEnabled = false;
    /**
     * 广告对象集合
     */
    public Map<ParallelAdBean, T> adObjectMap = new ConcurrentHashMap<>();
    public boolean cacheEnabled = false;
    /**
     * Set by the first click on a bean from a platform numbered above 1000. Later clicks from any
     * such bean in this manager are then not uploaded again.
     */
    boolean splashClicked = false;

    /**
     * 累计拉取的数量
     */
    private int totalLoadCount = 0;
    /**
     * 已拉取完成的数量，包括成功、失败和超时的情况
     */
    private int finishedLoadCount = 0;
    /**
     * Makes printHandlerLoadStatus report only once per manager, whether it is reached through the
     * drained queue or through the pool timeout.
     */
    public boolean hasPrinted = false;

    /**
     * getIdleHandler flips an IDLE worker to BUZY when giving it a bean. A result message for that
     * bean flips it back through changeAdHandlerStatus.
     */
    enum HandlerStatus {
        IDLE,
        BUZY
    }

    public void logDebug(String log) {
        if (LogUtil.isDebug) {
            LogUtil.debug(logTag + "-" + getAdTypeName() + "-" + positionName + "-" + adCodeName, log);
        }
    }

    /**
     * Unlike logDebug, writes regardless of the debug flag and leaves the code name out of the
     * tag.
     */
    public void logWarn(String log) {
        LogUtil.warn(logTag + "-" + getAdTypeName() + "-" + positionName, log);
    }

    public abstract String getAdTypeName();


    /**
     * 加入广告集合开始加载
     */
    public void addAdBeanList(List<ParallelAdBean> adBeanList) {
        // The beans reach onAdBeanFinished in one of two ways: later, through the manager thread
        // once loaded or timed out, or immediately here when no workers exist.
        logDebug(("<插屏>".equals(getAdTypeName()) ? ", msg_insert_cache" : "")
                + ", addAdBeanList: list size = " + adBeanList.size() + ", adHandlerStatusMap size = " + handlerStatusMap.size() + ", " + Thread.currentThread().getName());
        //有handlerStatusMap不为0,说明已经初始化了
        if (handlerStatusMap.size() > 0) {
            waitingAdBeanList.addAll(adBeanList);
            logDebug("addAdBeanList: list size = " + adBeanList.size() + ", wait size = " + waitingAdBeanList.size() + ", all size = "
                    + allAdBeans.size() + ", adHandlerStatusMap size = " + handlerStatusMap.size());
            logDebug("addAdBeanList: all logicPlat set first level: "
                    + handlerStatusMap.size() + ", wait size = " + waitingAdBeanList.size());
            // Sorts the whole waiting list by ParallelAdBean's natural order, including beans
            // queued earlier. Dispatch always takes index 0, so the first-ranked bean loads next.
            Collections.sort(waitingAdBeanList);
            // Sends one dispatch message per worker so that up to that many beans start at once.
            // E.g. 6 workers and 10 beans send six 1000s, and each finished load queues another
            // one.
            for (int i = 0; i < handlerStatusMap.size(); i++) {
                managerHandler.sendEmptyMessage(1000);
            }
        } else {
            logWarn("addAdBeanList: adHandlerStatusMap is empty");
            if (adBeanList != null && !adBeanList.isEmpty()) {
                // Iterating a copy keeps the loop valid even if onAdBeanFinished modifies
                // adBeanList.
                List<ParallelAdBean> copyList = new ArrayList<>();
                copyList.addAll(adBeanList);
                for (ParallelAdBean adBean : copyList) {
                    // Without workers the beans are never loaded; each one is marked OUTTIME and
                    // reported right away.
                    adBean.setStatus(AdStatus.OUTTIME);
                    onAdBeanFinished(adBean);
                }
            }
        }
    }


    /**
     * 初始化：初始化相关平台以及handlerThread
     */
    public void prepareHandler(Context context) {
        // Order matters: platforms first, then initThreadHandler creates managerHandler, which the
        // delayed 1004 below needs.
        logDebug("prepareHandler start");
        //初始化广告sdk
        initAdPlatform(context);
        logDebug("prepareHandler: PARALLEL_POOL_COUNT = " + parallelPoolCount + ", POOL_TIME_OUT = " + poolTimeOut);
        //初始化加载广告的线程
        initThreadHandler(context, parallelPoolCount);
        // startTime anchors the elapsed times logged at the pool timeout and by
        // printHandlerLoadStatus.
        startTime = System.currentTimeMillis();
        logDebug(managerHandler.getLooper().getThread().getName() + ", prepareHandler: start load ad 开始计时");
        // Arms the round deadline. It is removed once every dispatched load has finished outside
        // bidding, or by releaseAll; otherwise it fires and releases everything still queued or
        // loading.
        managerHandler.sendEmptyMessageDelayed(1004, poolTimeOut);
    }


    public abstract void initAdPlatform(Context context);

    public void destroy() {
        logDebug("destroy: " + this);
        destroyHandler();
    }

    /**
     * 销毁{@link #managerHandler}以及所有广告handler
     */
    private void destroyHandler() {
        logDebug("destoryAllHandler: ");
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            // Quitting this looper ends the manager thread, so no further dispatch or result
            // messages are handled after destroy.
            managerHandler.getLooper().quitSafely();
        }
        destroyAllAdHandlers();
    }

    /**
     * 退出所有广告handler的looper并清空
     */
    private void destroyAllAdHandlers() {
        logDebug("destroyAllAdHandler: ");
        // Only workers registered in handlerStatusMap are stopped. Clearing the map makes later
        // addAdBeanList calls take the immediate-OUTTIME path.
        Set<Handler> keys = handlerStatusMap.keySet();
        for (Handler adHandler : keys) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler.getLooper().quitSafely();
        }
        handlerStatusMap.clear();
    }

    public void setCallBackForAdAction(CallBackForAdAction mCallBackForAdAction) {
        this.callBack = mCallBackForAdAction;
        logDebug("setCallBackForAdAction: " + callBack);
    }

    public abstract void onAdBeanFinished(ParallelAdBean adBean);

    public void initThreadHandler(final Context context, int num) {
        logDebug("initThreadHandler: " + num + ", " + Build.VERSION.SDK_INT);
        // The manager handler is created before the workers, on its own thread.
        initManagerHandler();
        // E.g. num 15 on API 26 becomes 6, num 8 stays 8, and on API 28 and later any num is kept.
        if (num >= 10 && Build.VERSION.SDK_INT > 0 && Build.VERSION.SDK_INT <= 27) {
            //SDK 27及以下，线程数不少于10时减少为6个
            num = 6;
            logDebug("initThreadHandler: num = " + num);
        }
        for (int i = 0; i < num; i++) {
            //每个子线程Handler负责加载广告
            HandlerThread handlerThread = new HandlerThread("adThread" + i);
            //启动消息循环:执行handler的handleMessage()
            try {
                // A start failure is rethrown as a RuntimeException carrying the available and
                // total memory and the process thread count. Workers started before it remain
                // registered.
                handlerThread.start();
            } catch (Throwable throwable) {
                throw new RuntimeException("initThreadHandler: " + throwable.getMessage()
                        + ", i=" + i + ", num=" + num
                        + ", memory=" + MemoryInfoUtil.getAvailableMemory(context)
                        + ", memroyall=" + MemoryInfoUtil.getTotalMemory(context)
                        + ", threadCounts=" + DualaidApkInfoUser.getThreadCount());
            }
            //使用子线程Looper来创建Handler
            AdHandler adHandler = new AdHandler(this, handlerThread.getLooper(), context);
            //保存handler和其状态变化
            handlerStatusMap.put(adHandler, HandlerStatus.IDLE);
        }
    }

    public AvdParallelCallBack createCallBack(final Context context,
                                              final int position, final ParallelAdBean adBean, final T ad) {
        // Wraps the events of one loaded ad. The no-argument dismiss maps to count 0, and every
        // dismiss or action is forwarded with the ad, bean and position captured here.
        return new AvdParallelCallBack() {
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int count) {
                super.onAdDismissed(count);
                onAdDismissed2(count, ad, adBean);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> params) {
                super.onAdHandle(action, params);
                onAdHandle2(context, action, params, position, adBean);
            }
        };
    }

    /**
     * op_ad_show    (action = 1004)
     * op_ad_click   (action = 1005)
     * op_ad_consume (action = 1006)
     *
     * @param context  上下文
     * @param action   事件类型
     * @param result   事件的额外参数
     * @param position 广告位置
     */
    public void onAdHandle2(Context context, int action, Map<String, Object> result, int position, ParallelAdBean adBean) {
        logDebug("onAdHandle: " + ", action = " + action
                + ", " + position + ", adBean = " + adBean);
        // For a show (1004) of a competitive bean, the price is reported as win_price unless it is
        // -1.
        if ((1004 == action) && adBean.isCompeteAd() && adBean.getPrice() != -1) {
            result.put("win_price", adBean.getPrice());
        }
        // For show, click or consume events from a cached bean, the display source becomes the
        // bean position's name plus "-cache".
        if (1004 == action || 1006 == action || 1005 == action) {
            if (adBean.getFromCache()) {
                result.put("da_ad_display_source", AdPositionHelper.getPositionName(adBean.getBeanPosition()) + "-cache");
            }
        }
        //补充上报字段
        result.put("price_param", adBean.getPrice());
        result.put("tag", adBean.getTag());
        result.put("da_loop_index", adBean.getLoopIndex());
        result.put("install_day", adBean.getInstallDay());
        result.put("price_type", adBean.isCompeteAd() ? 1 : 0);
        // Platforms numbered above 1000 also get their show and click uploaded here, in addition
        // to the handling below.
        if (adBean.getAdPlat() > 1000) {
            //针对自己平台的数据点处理
            //展示每次都上报，点击只上报一次
            if ((1004 == action || 1005 == action) && (1004 == action || !splashClicked)) {
                int httpAction = action == 1004 ? 1 : 2;
                if (1005 == action) {
                    splashClicked = true;
                }
                String adId = AdStatisticUtil.scheduleSaveSplashAdMedia(position, result, adBean.getAdData());
                // Maps getAdType to the uploaded ad_ty: 2 is insert, 4 is splash, 1 is banner, and
                // any other value is an empty string.
                String adType = getAdType() == 2 ? "insert" : (getAdType() == 4 ? "splash" : (getAdType() == 1 ? "banner" : ""));
                AdStatisticUtil.uploadSplashMediaInfo(ParamBuilder.create()
                        .with(adId)
                        .put("action", httpAction)
                        .put("ad_ty", adType)
                        .build());
            }
        }
        if (1004 == action || 1006 == action || 1005 == action) {
            if (adBean.getFromCache()) {
                result.put("da_ad_display_source", AdPositionHelper.getPositionName(adBean.getBeanPosition()) + "-cache");
            }
        }
        // A positive showPosition on the bean overrides adPosition for handleAdAction, e.g.
        // adPosition 3 and showPosition 7 give 7.
        int finalPosition = this.adPosition;
        if (adBean.getShowPosition() > 0) {
            finalPosition = adBean.getShowPosition();
        }
        handleAdAction(context.getApplicationContext(), action, result, finalPosition, adBean);
        logDebug("onAdHandle: mCallBackForAdAction = "
                + callBack + ", fromCache = " + adBean.getFromCache()
                + ", " + action);
        // Cached beans report to the matching cache's callback instead of callBack and then
        // return. Insert caches are looked up by mainBean, cache types 2 and 1 select the middle
        // and high caches, and banner handles only type 2.
        if (adBean.getFromCache()) {
            if (getAdType() == 2) {
                if (adBean.getCacheType() == 2
                        && InsertMiddleAdCacheManager.getCallBack(mainBean) != null) {
                    InsertMiddleAdCacheManager.getCallBack(mainBean).onHandle(action, result);
                }
                if (adBean.getCacheType() == 1
                        && InsertHighAdCacheManager.getCallBack(mainBean) != null) {
                    InsertHighAdCacheManager.getCallBack(mainBean).onHandle(action, result);
                }
            } else if (getAdType() == 4) {
                if (adBean.getCacheType() == 2) {
                    if (SplashMiddleCache.getCallBack() != null) {
                        SplashMiddleCache.getCallBack().onHandle(action, result);
                    }
                } else if (adBean.getCacheType() == 1) {
                    if (SplashHighCache.getCallBack() != null) {
                        SplashHighCache.getCallBack().onHandle(action, result);
                    }
                }
            } else if (getAdType() == 1) {
                if (adBean.getCacheType() == 2
                        && BannerAdCacheManager.getCallBack() != null) {
                    BannerAdCacheManager.getCallBack().onHandle(action, result);
                }
            }
            return;
        }
        // Non-cache beans go to the callback given to setCallBackForAdAction; without one, the
        // event stops after handleAdAction.
        if (callBack != null) {
            callBack.onHandle(action, result);
        }
    }

    /**
     * 广告消失
     */
    final void onAdDismissed2(int type, T ad, ParallelAdBean adBean) {
        // Dismissals use the same cache routing as onAdHandle2. Insert cache and non-cache
        // dismissals are forwarded only when ad is the same object as bestSplash, while the splash
        // and banner caches skip that check.
        logDebug("onAdDismissed: bestSplash = " + bestSplash + ", " + ad + ", cache = " + adBean.getFromCache());
        if (adBean.getFromCache()) {
            if (getAdType() == 2) {
                if (adBean.getCacheType() == 2) {
                    if (InsertMiddleAdCacheManager.getCallBack(mainBean) != null && bestSplash == ad) {
                        InsertMiddleAdCacheManager.getCallBack(mainBean).onAdDismiss(type);
                    }
                } else if (adBean.getCacheType() == 1) {
                    if (InsertHighAdCacheManager.getCallBack(mainBean) != null && bestSplash == ad) {
                        InsertHighAdCacheManager.getCallBack(mainBean).onAdDismiss(type);
                    }
                }
            } else if (getAdType() == 4) {
                if (adBean.getCacheType() == 2) {
                    if (SplashMiddleCache.getCallBack() != null) {
                        SplashMiddleCache.getCallBack().onAdDismiss(type);
                    }
                } else if (adBean.getCacheType() == 1) {
                    if (SplashHighCache.getCallBack() != null) {
                        SplashHighCache.getCallBack().onAdDismiss(type);
                    }
                }
            } else if (getAdType() == 1) {
                if (adBean.getCacheType() == 2
                        && BannerAdCacheManager.getCallBack() != null) {
                    BannerAdCacheManager.getCallBack().onAdDismiss(type);
                }
            }
        } else {
            if (bestSplash != null && bestSplash == ad) {
                if (callBack != null) {
                    callBack.onAdDismiss(type);
                }
            }
        }
    }

    /**
     * 处理一些逻辑，具体逻辑由覆盖的子类完成
     *
     * @param context  上下文
     * @param action   事件类型
     * @param result   额外的参数
     * @param position 广告对应的位置
     * @param adBean 广告所属的广告数据
     */
    public abstract void handleAdAction(Context context, int action, Map<String, Object> result, int position,
                                        ParallelAdBean adBean);

    private void destroyAndRemove(ParallelAdBean adBean) {
        // Does nothing for a null or unknown bean; otherwise the ad object is destroyed through
        // destroyAd2 before its entry is removed.
        if (adBean != null && adObjectMap.containsKey(adBean)) {
            T ad = adObjectMap.get(adBean);
            logDebug("destroyAndRemove: " + (adObjectMap == null ? 0 : adObjectMap.size())
                    + ", \n" + adBean + ", \n" + ad);
            destroyAd2(ad);
            adObjectMap.remove(adBean);
        }
    }

    public abstract void destroyAd2(T ad);

    private void initManagerHandler() {
        // The thread name carries adPosition, e.g. managerThread_3. totalLoadCount and
        // finishedLoadCount are changed only in this handler's handleMessage.
        final HandlerThread thread = new HandlerThread("managerThread_" + adPosition);
        //启动消息循环:执行handler的handleMessage()
        thread.start();
        managerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String threadName = thread.getLooper().getThread().getName();
                switch (msg.what) {
                    case 1000:
                        logDebug(threadName + ", handleMessage: waittingAdBeanList size = " + waitingAdBeanList.size());
                        // Each 1000 dispatches at most one bean: the head of the sorted waiting
                        // list goes to an idle worker as message 1000 with the bean attached.
                        if (!waitingAdBeanList.isEmpty()) {
                            Handler idleHandler = getIdleHandler();
                            if (idleHandler != null) {
                                ParallelAdBean adBean = waitingAdBeanList.get(0);
                                Message message = idleHandler.obtainMessage(1000);
                                message.obj = adBean;
                                totalLoadCount++;
                                logDebug(threadName + ", handleMessage: 累计拉取: " + totalLoadCount
                                        + ", handler = " + idleHandler.getLooper().getThread().getName() + ", 即将开始拉取, adBean = " + adBean);
                                idleHandler.sendMessage(message);
                                // The bean moves from waiting to loading. Result cases later check
                                // loading membership, so only the first result for a bean counts.
                                loadingAdBeanList.add(adBean);
                                waitingAdBeanList.remove(adBean);
                            } else {
                                logDebug(threadName + ", handleMessage: idleHandler is null, waittingAdBeanList size = " + waitingAdBeanList.size());
                                // All workers are busy, so the dispatch is retried in 100 ms
                                // instead of dropped; waiting beans start as workers free up.
                                sendEmptyMessageDelayed(1000, 100);
                            }
                        } else {
                            // The queue is drained, so pending 1000 retries are cancelled. E.g.
                            // outside bidding, 8 dispatched and 8 finished cancels the pool
                            // timeout and logs the summary, while 8 dispatched and 6 finished
                            // leaves the timeout armed.
                            removeMessages(1000);
                            logDebug(threadName + ", handleMessage: 所有的" + (isBidding ? "bidding" : "")
                                    + "广告都已经load结束, 共计拉取: " + totalLoadCount + ", 已拉取完成: " + finishedLoadCount);
                            if (!isBidding && totalLoadCount == finishedLoadCount) {
                                removeMessages(1004);
                                printHandlerLoadStatus(threadName);
                            }
                        }
                        break;
                    case 1001://超时
                        ParallelAdBean outTimeAdBean = getBeanFromMessage(msg);
                        // Timeout, fill and no-fill results (1001 to 1003) are accepted only while
                        // the bean is still loading; a late or repeated result is only logged.
                        if (loadingAdBeanList.contains(outTimeAdBean)) {
                            finishedLoadCount++;
                            logDebug(threadName + ", MSG_OUTTIME: 拉取结果: 超时 adBean = " + outTimeAdBean);
                            loadingAdBeanList.remove(outTimeAdBean);
                            //对当前handler的状态进行变更
                            changeAdHandlerStatus(outTimeAdBean);
                            // The freed worker is offered the next bean through a queued 1000,
                            // which runs after this handleMessage returns.
                            sendEmptyMessage(1000);
                            onAdBeanFinished(outTimeAdBean);
                        } else {
                            logDebug(threadName + ", MSG_OUTTIME: adBeanList not contains adBean = " + outTimeAdBean);
                        }
                        break;
                    case 1002://加载成功有填充
                        ParallelAdBean loadSuccessAdBean = getBeanFromMessage(msg);
                        if (loadingAdBeanList.contains(loadSuccessAdBean)) {
                            finishedLoadCount++;
                            logDebug(threadName + ", MSG_LOAD_SUCCESS: 拉取结果: 有填充 adBean = " + loadSuccessAdBean);
                            loadingAdBeanList.remove(loadSuccessAdBean);
                            //对当前handler的状态进行变更
                            changeAdHandlerStatus(loadSuccessAdBean);
                            // A filled bean first drops cheaper waiting beans, so only beans at or
                            // above its price, or priced -1, remain to load.
                            handleWaitingAdBeans(loadSuccessAdBean);
                            sendEmptyMessage(1000);
                            onAdBeanFinished(loadSuccessAdBean);
                        } else {
                            logDebug(threadName + ", MSG_LOAD_SUCCESS: adBeanList not contains adBean = " + loadSuccessAdBean);
                        }
                        break;
                    case 1003://加载成功无填充
                        ParallelAdBean loadFailedAdBean = getBeanFromMessage(msg);
                        if (loadingAdBeanList.contains(loadFailedAdBean)) {
                            finishedLoadCount++;
                            logDebug(threadName + ", MSG_LOAD_FAILED: 拉取结果: 无填充 adBean = " + loadFailedAdBean);
                            loadingAdBeanList.remove(loadFailedAdBean);
                            //对当前handler的状态进行变更
                            changeAdHandlerStatus(loadFailedAdBean);
                            sendEmptyMessage(1000);
                            onAdBeanFinished(loadFailedAdBean);
                        } else {
                            logDebug(threadName + ", MSG_LOAD_FAILED: adBeanList not contains adBean = " + loadFailedAdBean);
                        }
                        break;
                    case 1004://整体加载超时
                        logWarn(threadName + ", MSG_POOL_TIME_OUT: 整体并行拉取超时时间到了: " + Math.abs(System.currentTimeMillis() - startTime)
                                + ", loading size = " + loadingAdBeanList.size() + ", waitting size = " + waitingAdBeanList.size());
                        // releaseAll reports every loading and waiting bean as OUTTIME before the
                        // subclass handles the round timeout.
                        releaseAll(threadName);
                        onPoolTimeOut();
                        printHandlerLoadStatus(threadName);
                        break;
                }
            }

            /**
             * 获取空闲的handler
             * @return 空闲的handler，没有则返回null
             */
            private Handler getIdleHandler() {
                // Claims the first IDLE worker in map iteration order by setting it BUZY before
                // returning it, and returns null when every worker is busy. It is called only from
                // handleMessage on the manager thread.
                Iterator<Handler> iterator = handlerStatusMap.keySet().iterator();
                Handler idleHandler = null;
                while(iterator.hasNext()) {
                    Handler handler = iterator.next();
                    HandlerStatus status = handlerStatusMap.get(handler);
                    if (status != null && status.equals(HandlerStatus.IDLE)) {
                        handlerStatusMap.put(handler, HandlerStatus.BUZY);
                        logDebug("getIdleHandler: handler = "
                                + handler.getLooper().getThread().getName() + " will be buzy");
                        idleHandler = handler;
                        break;
                    }
                }
                logDebug("getIdleHandler: idleHandler = " + idleHandler);
                return idleHandler;
            }

            // Used for timeout, fill and no-fill results alike, despite the parameter name.
            private void changeAdHandlerStatus(ParallelAdBean loadSuccessAdBean) {
                boolean contains = adBeanHandlerMap.containsKey(loadSuccessAdBean);
                logDebug("changeAdHandlerStatus: containsKey = " + contains + ", adBean = " + loadSuccessAdBean);
                if (contains) {
                    Handler loadSuccessHandler = adBeanHandlerMap.get(loadSuccessAdBean);
                    if (loadSuccessHandler != null) {
                        handlerStatusMap.put(loadSuccessHandler, HandlerStatus.IDLE);
                        logDebug("changeAdHandlerStatus: handler = "
                                + loadSuccessHandler.getLooper().getThread().getName() + " will be idle");
                    }
                }
            }

            private ParallelAdBean getBeanFromMessage(Message msg) {
                Object obj = msg.obj;
                ParallelAdBean adBean = null;
                if (obj != null) {
                    // A message without a bean yields null; an obj of any other type throws
                    // ClassCastException here.
                    adBean = (ParallelAdBean) obj;
                }
                return adBean;
            }
        };
    }

    /**
     * 移除等待集合中价格低于已加载成功广告的广告，并将其标记为超时
     */
    private void handleWaitingAdBeans(ParallelAdBean loadSuccessAdBean) {
        logDebug("handleWaittingAdBeanList: adBean = " + loadSuccessAdBean);
        if (waitingAdBeanList != null && !waitingAdBeanList.isEmpty()) {
            logDebug("handleWaittingAdBeanList: waittingAdBeanList size = " + waitingAdBeanList.size());
            // Removal goes through the iterator; calling waitingAdBeanList.remove inside this loop
            // would throw ConcurrentModificationException.
            Iterator<ParallelAdBean> iterator = waitingAdBeanList.iterator();
            while (iterator.hasNext()) {
                ParallelAdBean waitingAdBean = iterator.next();
                // E.g. a fill at price 50 drops waiting beans priced 30 but keeps those priced 50,
                // 80 or -1. The dropped beans are marked OUTTIME.
                if (waitingAdBean.getPrice() != -1 && waitingAdBean.getPrice() < loadSuccessAdBean.getPrice()) {
                    logWarn("handleWaittingAdBeanList: remove parallelAdBean = "
                            + waitingAdBean + ", adBean price = " + loadSuccessAdBean.getPrice());
                    waitingAdBean.setStatus(AdStatus.OUTTIME);
                    iterator.remove();
                }
            }
            logDebug("handleWaittingAdBeanList: waittingAdBeanList size = " + waitingAdBeanList.size());
        }
    }

    public void printHandlerLoadStatus(String threadName) {
        logDebug("printHandlerLoadStatus: looperName = " + threadName + ", hasPrinted = " + hasPrinted);
        if (hasPrinted) {
            return;
        }

        hasPrinted = true;
        logDebug("printHandlerLoadStatus: 共计拉取: " + totalLoadCount + ", 已拉取完成: "
                + finishedLoadCount + ", 总耗时: " + Math.abs(System.currentTimeMillis() - startTime));
    }

    public void releaseAll(String looperName) {
        logDebug("releaseAll: looperName = " + looperName);
        if (managerHandler != null) {
            // The pool timeout is cancelled first, so a direct call to this public method is not
            // followed by a second release from 1004.
            managerHandler.removeMessages(1004);
        }
        //整体超时，把正在拉取和等待中的广告显式设置为超时并回调
        List<ParallelAdBean> loadingAdBeans = loadingAdBeanList;
        // Each loading and waiting bean is marked OUTTIME and reported through onAdBeanFinished
        // before its list is cleared.
        for (ParallelAdBean adBean : loadingAdBeans) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                onAdBeanFinished(adBean);
            }
        }
        loadingAdBeans.clear();
        List<ParallelAdBean> waitingAdBeans = waitingAdBeanList;
        for (ParallelAdBean adBean : waitingAdBeans) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                onAdBeanFinished(adBean);
            }
        }
        waitingAdBeans.clear();
        List<ParallelAdBean> pendingAdBeans = pendingAdBeanList;
        // Pending beans are cleared without being reported to onAdBeanFinished.
        pendingAdBeans.clear();
    }

    /**
     * 整体请求超时处理
     */
    public abstract void onPoolTimeOut();

    protected abstract void loadAd(final Context context, final AvdParallelCallBack callBack, ViewGroup container,
                                   Map<String, Object> extra, T bestSplash, ParallelAdBean adBean);

    /**
     * Values 1, 2 and 4 select banner, insert and splash handling in onAdHandle2 and
     * onAdDismissed2; other values get no cache callback.
     */
    public abstract int getAdType();
}
