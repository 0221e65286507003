/*
 * Shows a four-column grid of cloud app entries: two full-width header items, then each uid's app
 * items from CloudDataManager. onCreateView shows the cached server config and requests a pull.
 * VipStatusListener passes the result to loadDataWillShow on the main thread. That method either
 * adds a pending uid or rebuilds appInfoList through handleAppConfigAndShow, then may queue a
 * one-shot idle launch. addWeChatApp, the pull callback and the idle handlers share the
 * needAddWeChatApp, needLaunchFirstCloudWx and needLaunchLastFreeCloudWx flags. A receiver
 * registered in onCreate and ConnectCheckHandler share CloudConnectManager.sCloudConnectSuccess to
 * decide, ten seconds after checkConnect, whether to broadcast the fallback actions.
 */
package com.android.app.cloud.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.screen.ScreenStateListener
import com.android.app.cloud.adapter.AppListAdapter
import com.android.app.cloud.data.AppInfoBean
import com.android.app.cloud.data.CloudDataManager
import com.android.app.cloud.data.CloudDataManager.ConfigCallback
import com.android.app.cloud.data.RequestEngineInfo
import com.android.app.cloud.data.VipStatusInfo
import com.android.app.cloud.event.EventManager
import com.android.app.cloud.json.ToastUtils
import com.android.app.cloud.manager.CloudUserInfoManager
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager
import com.android.app.cloud.zmcaplayer.launch.AppLauncher
import com.android.app.cloudPhone.client.R
import com.example.bytedancebi.DialogNameProvider
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.DensityUtil as DisplayUtil
import com.elnovan.wxdk.util.LogUtil
import kotlin.math.abs

class CloudMultiOpenFragment : Fragment(), DialogNameProvider {
    private val logTag = "CloudFragment"

    private var needAddWeChatApp = false //是否需要添加微信云应用
    /**
     * Set in onAttach, or by addWeChatApp when it is still null, and never cleared. It shadows
     * Fragment.getContext(), and several paths dereference it with !!.
     */
    private var context: Context? = null
    /**
     * Set by addWeChatApp and consumed once by the idle handler in loadDataWillShow. While it is
     * true, a failed pull triggers an immediate connect check.
     */
    var needLaunchFirstCloudWx = false //是否需要拉起第一个云微信
    var needLaunchLastFreeCloudWx = false //是否需要拉起最后一个免费试用云微信
    /**
     * Read once per instance from preferences. onAttach clears the stored value, and onCreateView
     * hands it to the first initData and then resets the field.
     */
    private var unBlock = SpM.getBoolean(AppContextHolder.getContext(), "cloud_phone", "unblock_account_click", false) //解封页的登录已点击
    private var lastFreeLaunch = false
    /**
     * Only handleAppConfigAndShow assigns this, from uid 0. It is not reset on a rebuild, so it
     * keeps the earlier item if uid 0 no longer has a matching one.
     */
    private var wechatAppInfo: AppInfoBean? = null

    // 页面显示状态
    private var viewReady = false //onCreateView中置为true,onPause中置为false
    private var isResumed = false //是否已经resume:onResume(~onPause)
    private var lastRootViewWidth = 0

    private var screenOpen = false //屏幕是否打开

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var appAdapter: AppListAdapter? = null
    /**
     * Cleared and refilled in place, never replaced. The same object is handed to every
     * AppListAdapter created here and is indexed by the span lookup.
     */
    val appInfoList: MutableList<AppInfoBean> = ArrayList()
    /**
     * -1 means no uid list has been read yet. The value only grows; for example, uids 0, 2 and 3
     * give 3, and the next plain add creates uid 4.
     */
    private var maxUid = -1 //最大Uid,用于新增app
    private var serverTime = 0

    private var loggedIn = false //用户是否登录
    /**
     * Cleared by every initData before the pull and refilled by handleAppConfigAndShow, so it is
     * empty until the pulled data arrives.
     */
    private val appInfoMap = LinkedHashMap<Int, AppInfoBean>() //uid -> 该uid下服务端应用中的微信
    /**
     * Epoch milliseconds of the last pull request. It is written on cached calls too, so those
     * also restart the throttle window.
     */
    private var lastRefreshTime = 0L

    /**
     * Read once per instance. onAttach persists false for later instances, but this field stays
     * true until the first rebuild in loadDataWillShow.
     */
    private var firstEnter: Boolean = SpM.getBoolean(AppContextHolder.getContext(), "cloud_phone", "first_enter_cloud_tab", true)
    /**
     * Posts to the main looper. It is an inner class, so it reads this fragment's context field.
     */
    private val handler = ConnectCheckHandler(Looper.getMainLooper())

    //屏幕状态变化时,重新设置应用列表的适配器
    private var screenListener: ScreenStateListener = ScreenStateListener{ isOpen ->
        Log.d(logTag, "screenChanged: isOpen = $isOpen")
        // screenOpen starts false, so a first report of a closed screen changes nothing. Any real
        // change swaps in a fresh adapter over the same appInfoList.
        if(screenOpen == isOpen) return@ScreenStateListener
        appAdapter = AppListAdapter(activity, appInfoList)
        recyclerView?.adapter = appAdapter
        screenOpen = isOpen
    }

    /**
     * launchLastFree is the unBlock value initData received. It is applied on the callback thread
     * before the hop to the main thread, so loadDataWillShow already sees the flag.
     */
    class VipStatusListener(private val launchLastFree: Boolean, private val fragment: CloudMultiOpenFragment) : ConfigCallback {
        override fun onSuccess(vipStatusInfo: VipStatusInfo?) {
            if (launchLastFree) fragment.needLaunchLastFreeCloudWx = true
            ThreadUtil.runOnMainThread { fragment.loadDataWillShow(vipStatusInfo, true)  }
        }

        override fun onFailed(code: String?) {
            Log.d(fragment.logTag, "onFailed: $code")
            if (fragment.needLaunchFirstCloudWx) {
                // Removing the message first keeps a delayed check from checkConnect from firing a
                // second time after this immediate one.
                fragment.handler.removeMessages(MSG_CHECK_CONNECT)
                fragment.handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            }
        }
    }

    /**
     * Handles only MSG_CHECK_CONNECT. It acts only when no connect-success broadcast has set the
     * shared flag before the message ran.
     */
    inner class ConnectCheckHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_CHECK_CONNECT -> {
                    Log.d(logTag, "handleMessage: MSG_CHECK_CONNECT " + CloudConnectManager.sCloudConnectSuccess)
                    if (!CloudConnectManager.sCloudConnectSuccess) {
                        var intent = Intent("${context?.packageName}action.finish.video_activity")
                        // With a null context, neither broadcast is sent.
                        context?.sendBroadcast(intent)
                        intent = Intent("${context?.packageName}.action.launch.local.app")
                        context?.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    /**
     * Every action is prefixed with the package name, and these four are the ones onCreate
     * registers.
     */
    private val connectReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(logTag, "onReceive: $action")
            if (TextUtils.equals(action, context.packageName + ".action.check.Connect")) {
                CloudConnectManager.sCloudConnectSuccess = true
                // Cancelling the pending check makes the timeout from checkConnect a no-op.
                handler.removeMessages(MSG_CHECK_CONNECT)
            } else if (TextUtils.equals(action, context.packageName + ".action.cloud.launch.failed")) {
                handler.removeMessages(MSG_CHECK_CONNECT)
                // Runs the check now instead of waiting out the delay from checkConnect.
                handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            } else if (TextUtils.equals(action, context.packageName + ".action.cloud.refresh.data")) {
                // showCache=true skips the network check and the 5 s throttle.
                initData(true)
            } else if (TextUtils.equals(action, context.packageName + ".action.check_cloud_connect")) {
                checkConnect()
            }
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        this.context = ctx
        Log.d(logTag, "onAttach: firstEnter = $firstEnter")
        if (firstEnter)
            // Persisted for later instances only; this instance keeps its own true until its first
            // rebuild.
            SpM.putBoolean(ctx, "cloud_phone", "first_enter_cloud_tab", false)
        // The unblock page's login click is read once, for this screen's first pull.
        if (unBlock)
            SpM.putBoolean(ctx, "cloud_phone", "unblock_account_click", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate: $activity, orientation = ${resources.configuration.orientation}")
        val filter = IntentFilter()
        filter.addAction("${context?.packageName}.action.check.Connect")
        filter.addAction("${context?.packageName}.action.cloud.launch.failed")
        filter.addAction("${context?.packageName}.action.cloud.refresh.data")
        filter.addAction("${context?.packageName}.action.check_cloud_connect")
        context?.let {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
            // unregister is in onDestroy.
            it.registerReceiver(connectReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        }

        if (RequestEngineInfo.preLaunchEnabled) {
            // Runs off the main thread with the application context, so the launcher holds no
            // reference to the activity.
            ThreadUtil.runOnSubThread { AppLauncher.preLaunch(context?.applicationContext) }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: $viewReady")
        isResumed = true
        loggedIn = EventManager.getInstance().checkHasLogin(context)
        // onCreateView has just set viewReady and already requested a pull, so the first resume
        // skips this. Resumes after a pause do a full, throttled refresh.
        if (!viewReady) {
            initData()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause: ")
        isResumed = false
        viewReady = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewReady = true
        rootView = inflater.inflate(R.layout.fragment_cloud, container, false)
        Log.d(logTag, "onCreateView: $rootView, needLaunchFirstCloudWx = $needLaunchFirstCloudWx")
        setupRecyclerView(rootView)
        activity?.apply {
            CloudDataManager.getCachedServerConfig(this)?.apply {
                // Fills the grid from the cached config before the network answer. pull=false only
                // affects logging, and this call does not change needLaunchLastFreeCloudWx.
                loadDataWillShow(this, false)
            }
        }
        // Cached mode bypasses the throttle. The unblock flag goes to this first pull only.
        initData(true, unBlock)
        unBlock = false
        return rootView
    }

    private fun setupRecyclerView(rootView: View?) {
        rootView?.findViewById<View>(R.id.v_holder)?.visibility = View.VISIBLE
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.isMotionEventSplittingEnabled = false
        val gridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val appInfoBean = appInfoList[position]
                // Type 1 (banner) and type 4 fill the whole four-span row, and every other item
                // takes one cell.
                return if (appInfoBean.type == 1 || appInfoBean.type == 4) 4 else 1
            }
        }
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val divider = DisplayUtil.dp2px(getContext(), 1f)
                val visibleIndex = parent.getChildAdapterPosition(view)
                // Uses the adapter position, not the column. Position 2 (2 % 4 = 2) gets a left
                // gap, position 4 does not, and full-width items at positions 0 and 1 still get
                // one at 1.
                if (visibleIndex % 4 != 0) {
                    outRect.left = divider
                }
                outRect.top = divider
            }
        })
        recyclerView?.setLayoutManager(gridLayoutManager)
        appAdapter = AppListAdapter(activity, appInfoList)
        recyclerView?.setAdapter(appAdapter)
    }

    /**
     * showCache=false is the resume path: it needs network and at least 5 s since the last
     * request. Both paths end in pullCloudAppConfig, whose result comes back through
     * VipStatusListener.
     */
    private fun initData(showCache: Boolean = false, unBlock: Boolean = false) {
        Log.d(logTag, "initData: $showCache")
        if (!showCache) {
            if (!AppInfoUtil.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, "网络异常，请检查网络")
                return
            }
            Log.d(logTag, "initData: lastRootViewWidth = $lastRootViewWidth, mRootView = ${rootView?.width}")
            // 两次的时间间隔小于5s，不刷新
            if (abs(System.currentTimeMillis() - lastRefreshTime) < 5000) {
                LogUtil.info(logTag, "initData: refresh in 5s")
                return
            }
        }
        lastRefreshTime = System.currentTimeMillis()
        appInfoMap.clear()
        var vipStatusListener = VipStatusListener(unBlock, this)
        CloudDataManager.pullCloudAppConfig(context, unBlock, vipStatusListener)
    }

    private fun loadDataWillShow(vipStatusInfo: VipStatusInfo?, pull: Boolean) {
        Log.d(logTag, "loadDataWillShow: vipStatusInfo=$vipStatusInfo, fromServer=$pull")
        // A null list, an empty list or a serverTime of exactly 0 counts as no data. A null
        // serverTime passes here but fails the > 0 test below, so that case returns silently.
        if (vipStatusInfo == null || vipStatusInfo.list == null || vipStatusInfo.list.size == 0 || (vipStatusInfo.serverTime != null && vipStatusInfo.serverTime == 0)) {
            // Only a logged-out user is sent to login. A logged-in user with empty data sees
            // nothing change.
            if (!EventManager.getInstance().checkHasLogin(context)) {
                ToastUtils.showToast(context, "使用云微信请先登录")
                EventManager.getInstance().jumpToLogin(activity)
            }
            return
        }

        if (vipStatusInfo.list != null && vipStatusInfo.list.size > 0) {
            if ((vipStatusInfo.serverTime ?: 0) > 0) {
                serverTime = vipStatusInfo.serverTime!!
                Log.d(logTag, "loadDataWillShow: needAddWeChatApp = $needAddWeChatApp, firstEnter=$firstEnter")
                // This is a deferred add from addWeChatApp, made while maxUid was -1. maxUid is
                // filled first, so addWeChatApp can take its increment path. This branch rebuilds
                // nothing itself and queues no launch.
                if (needAddWeChatApp && !firstEnter) {
                    val uidList = CloudDataManager.getAllUidList(context!!)
                    for (uid in uidList.getList()) {
                        if (uid.uid > maxUid) maxUid = uid.uid
                    }
                    addWeChatApp(context)
                    // Cleared after the call because addWeChatApp sets it again if the uid list
                    // was empty and maxUid is still -1.
                    needAddWeChatApp = false
                } else {
                    needAddWeChatApp = false
                    handleAppConfigAndShow()

                    // Until this runs, addWeChatApp only records flags through its firstEnter
                    // branch.
                    if (firstEnter) firstEnter = false

                    Log.d(logTag, "loadDataWillShow: needLaunchFirstCloudWx = $needLaunchFirstCloudWx, needLaunchLastFreeCloudWx = $needLaunchLastFreeCloudWx")
                    if (needLaunchFirstCloudWx) {
                        // The idle handler runs after the adapter update has been processed.
                        // Returning false removes it, and the flag is rechecked because another
                        // path may have cleared it in the meantime.
                        Looper.myQueue().addIdleHandler {
                            if (needLaunchFirstCloudWx) {
                                needLaunchFirstCloudWx = false
                                // Clearing both flags limits each load to one automatic launch.
                                needLaunchLastFreeCloudWx = false
                                wechatAppInfo?.isPreStart = lastFreeLaunch
                                // Slot 0 holds no WeChat while unpaid (only its order item): nothing is launched.
                                wechatAppInfo?.let { appAdapter?.launchApp(activity, it) }
                            }
                            false
                        }
                    } else if (needLaunchLastFreeCloudWx) {
                        Looper.myQueue().addIdleHandler {
                            if (needLaunchLastFreeCloudWx) {
                                needLaunchLastFreeCloudWx = false
                                needLaunchFirstCloudWx = false
                                // With keys 0, 3 and 5 the local maxUid becomes 5 and uid 5's item
                                // is launched. The local value shadows the field, so the field is
                                // untouched.
                                if (appInfoMap.size >= 1) {
                                    //uid中的最大值
                                    var maxUid = 0
                                    for (uid in appInfoMap.keys) {
                                        if (uid > maxUid) maxUid = uid
                                    }
                                    appAdapter?.launchApp(activity, appInfoMap[maxUid])
                                }
                            }
                            false
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends exactly two full-width items: a type-1 banner with a drawable icon, then a type-4
     * item.
     */
    private fun addBannerItems() {
        var list = ArrayList<AppInfoBean>()
        var bean = AppInfoBean(1)
        bean.iconPath = R.drawable.cloud_banner
        list.add(bean)
        appInfoList.addAll(list)

        val list1 = listOf(AppInfoBean(4))
        appInfoList.addAll(list1)
    }

    /**
     * Rebuilds appInfoList in uid-list order and records in appInfoMap each server uid's first
     * item with a matching pkgName. It needs the context field to be non-null.
     */
    private fun handleAppConfigAndShow() {
        Log.d(logTag, "handleAppConfigAndShow: ")
        appInfoList.clear()
        //banner
        addBannerItems()

        //banner 之后的应用列表
        val uidList = CloudDataManager.getAllUidList(context!!)
        for (uid in uidList.getList()) {
            if (uid.uid > maxUid) maxUid = uid.uid
            LogUtil.debug(logTag, "handleAppConfigAndShow: maxUid = $maxUid,${uid.list}")
            appInfoList.addAll(uid.list)
            LogUtil.debug(logTag, "handleAppConfigAndShow: uid = ${uid.uid} , serverApp = ${uid.isServerApp}, size = ${uid.list.size}")
            // Only server uids feed appInfoMap. Uids added through addNewLocalUidList contribute
            // grid items only.
            if (uid.isServerApp) {
                // 只处理该uid下的第一个微信
                for (app in uid.list) {
                    if (!TextUtils.equals(app.pkgName, "com.tencent.mm")) {
                        continue
                    }
                    // Uid 0's match is always recorded and becomes wechatAppInfo. For other uids
                    // it is recorded only when spaceAttr is 1.
                    if (uid.uid == 0) {
                        wechatAppInfo = app
                        appInfoMap[uid.uid] = app
                    } else if (uid.spaceAttr == 1) {
                        appInfoMap[uid.uid] = app
                    }
                    // Stops at the first matching item whether or not it was recorded.
                    break
                }
            }
        }

        // 最后一项类型为4时去掉
        if (appInfoList.size > 0 && appInfoList[appInfoList.size-1].type == 4)
            appInfoList.removeAt(appInfoList.size - 1)
        Log.d(logTag, "handleAppConfigAndShow: appInfoList size = ${appInfoList.size}")
        appAdapter?.updateAppList(appInfoList)

        //未展示过长按引导时,延迟展示引导
        if (CloudUserInfoManager.getInstance().hasLaunchedWx(0)
            && !CloudUserInfoManager.getInstance().isLongClickGuideShown) {
            handler.postDelayed({
                // getChildAt counts attached child views, not adapter positions. setLongClickOnce
                // runs only when a child exists, so with no child the guide is retried on a later
                // rebuild.
                val v = recyclerView?.getChildAt(2)
                v?.let {
                    showToastGuide(context!!, it)
                    CloudUserInfoManager.getInstance().setLongClickOnce()
                }
            }, 200)
        }
    }

    private fun showToastGuide(context: Context, chatGuide: View?) {
        if (chatGuide == null) return
        Log.d(logTag, "showToastGuide: view = $chatGuide")
        val popupWindow = PopupWindow(context)
        val textView = TextView(context)
        textView.text = "长按图标，查看更多功能"
        textView.setTextColor(Color.WHITE)
        textView.textSize = 14f
        textView.gravity = Gravity.CENTER
        textView.setBackgroundResource(R.drawable.img_guide_hui)
        val dp10 = DisplayUtil.dp2px(context, 10f)
        textView.setPadding(dp10, dp10, dp10, 0)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(context, 47f))
        popupWindow.contentView = textView
        // A background drawable is set so that, together with the outside-touchable flag, a tap
        // outside dismisses the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        try {
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the view takes its natural
            // size.
            textView.measure(0, 0)
            if (chatGuide.width == 0) { // 控件尚未布局时先测量
                chatGuide.measure(0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val offsetX = DisplayUtil.dp2px(context, 14f)
        try {
            // Drops 14 dp to the right under the anchor. The try covers a window token that is no
            // longer valid.
            popupWindow.showAsDropDown(chatGuide, offsetX, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onBackPressed(): Boolean {
        Log.d(logTag, "onBackPressed: needLaunchFirstCloudWx = $context")
        // Always returns false.
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy: ")
        // Undoes the registration from onCreate and drops pending connect checks and the delayed
        // guide post.
        context?.unregisterReceiver(connectReceiver)
        handler.removeCallbacksAndMessages(null)
    }

    fun addWeChatApp(context: Context?, needLaunchFirstCloudWx: Boolean = false, unBlock: Boolean = false) {
        Log.d(logTag, "addWeChatApp: $needAddWeChatApp, unBlock=$unBlock, autoLaunch=$needLaunchFirstCloudWx, firstEnter=$firstEnter, maxUid=$maxUid, mContext=${this.context}, context=$context")
        if (this.context == null)
            this.context = context
        // The check runs before the increment: maxUid 99 still adds uid 100, and the next call is
        // refused.
        if (maxUid >= 100) {
            ToastUtils.showToast(this.context, "云微信最多支持100个")
            return
        }

        // Overwritten even with the default false, so every call resets the stored unblock value.
        this.unBlock = unBlock
        if (!firstEnter) {
            if (!this.unBlock && !needLaunchFirstCloudWx) {
                if (maxUid >= 0) {
                    // For example, maxUid 4 gives uid 5, preference key "app_install_new__5", a
                    // registered local uid and an immediate rebuild.
                    maxUid += 1
                    SpM.putBoolean(this.context, "cloud_phone", "app_install_new__$maxUid", true)
                    CloudDataManager.addNewLocalUidList(this.context!!, maxUid)
                    handleAppConfigAndShow()
                } else {
                    // No uid list has been read yet, so the add is left to the next
                    // loadDataWillShow.
                    this.needAddWeChatApp = true
                }
            } else {
                this.needLaunchFirstCloudWx = needLaunchFirstCloudWx
                // Reloads from cache so loadDataWillShow can run the queued launch. With maxUid
                // -1, the flag waits for the pending pull.
                if (maxUid >= 0) initData(true, this.unBlock)
            }
        } else {
            // While firstEnter holds, loadDataWillShow takes its rebuild branch and clears
            // needAddWeChatApp, so only needLaunchFirstCloudWx affects the next load.
            if (!CloudUserInfoManager.getInstance().hasLaunchedWx(0) && maxUid != -1) this.needAddWeChatApp = false
            else this.needAddWeChatApp = true
            this.needLaunchFirstCloudWx = needLaunchFirstCloudWx
        }
    }

    fun checkConnect() {
        Log.d(logTag, "checkConnect: ")
        // Earlier pending messages are not removed, so repeated calls queue several checks.
        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 1000L * 10)
    }

    override fun getPageName(): String {
        return "云多开"
    }

    companion object {
        private const val MSG_CHECK_CONNECT = 100
        private var sFirstLaunch = true
    }
}
