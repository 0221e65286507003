/*
 * Lists the apps that can be added, built from hot and common search results, and turns a tap into
 * an add broadcast. onCreateView starts onLoadFinished in the background, which queries upgrade
 * info and starts both searches. Search callbacks post updateAppList to the main-looper handler,
 * which refills topApps, searchResults and recentApps and hands them to the adapter. A tap is
 * gated on upgradeCheckState: while it is -1 the tap is parked in pendingAction and replayed once
 * the query result is posted. A tap then passes through upgradeThenAdd, handleGameClick, an
 * optional batch-count or tip dialog, and addGameInternal on a background thread, which broadcasts
 * the add, stores the package as recent and finishes the host through handler message 1.
 */
package com.elnovan.wxdk.settings

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.bytedancebi.BiReport
import com.example.bytedancebi.DialogNameProvider
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.ui.view.IndexView
import com.galtenor.kxqp.util.RecommendHelper
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.SlotAllocator
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.AppComparator
import com.elnovan.wxdk.AppInfo
import com.elnovan.wxdk.AppState
import com.elnovan.wxdk.DownloadSender
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.ReportSender
import com.elnovan.wxdk.addgame.adapter.AddGameAdapter
import com.elnovan.wxdk.settings.banner.BannerCache
import com.elnovan.wxdk.settings.banner.BannerHelper
import com.elnovan.wxdk.settings.ProviderBase
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.config.BlackListConfig
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.platforms.FindActivity
import com.elnovan.wxdk.statistic.StatisticUtil
import com.elnovan.wxdk.ui.MainActivity
import com.elnovan.wxdk.util.LogUtil
import com.elnovan.wxdk.util.VMFU
import com.elnovan.wxdk.wra.PMW

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 添加游戏界面
 * */
class AddGameFragment : Fragment(), DialogNameProvider,
    SelectionHost.SelectionListener {

    override fun getPageTitle(): String = "添加列表界面"
    /**
     * Set in onAttach before onCreate reads it. Code below casts it to Activity and
     * FragmentActivity, so those paths need a FragmentActivity host.
     */
    internal lateinit var appContext: Context
    private lateinit var rootView: View
    private lateinit var listView: RecyclerView
    private lateinit var letterView: TextView
    private lateinit var indexView: IndexView
    private var noAppLayout: View? = null

    /**
     * These are the three lists passed to the adapter. updateAppList clears and refills all three
     * each time it runs.
     */
    private val searchResults: MutableList<AppInfo> = mutableListOf()
    /**
     * Holds up to showCount hot apps that are not yet added. The companion's addedGames is
     * assigned this same list object, so the two change together.
     */
    private val topApps: MutableList<AppInfo> = mutableListOf()
    /**
     * Holds the entries of searchResults whose package appears in the stored recent list, kept in
     * the stored order.
     */
    private val recentApps: MutableList<AppInfo> = mutableListOf()
    /**
     * Time of the last accepted click. isClickTooFast measures against it, and rejected clicks do
     * not move it.
     */
    private var lastClickTime = 0L
    private val appAdapter = AddGameAdapter()
    /**
     * Caps topApps: for example, 6 hot apps are cut to the first 4 before filtering.
     */
    private val showCount = 4
    /**
     * Records whether pay or membership was active when the view was created. addGameInternal
     * compares the current state against it.
     */
    private var payFlag = false
    private var listLoaded = false
    /**
     * When true, the next onResume skips its refresh and resets this to false. Message 0 sets it
     * after every refresh.
     */
    var noRefresh = false
    private lateinit var addUpgrade: AddUpgradeManager
    private var batchAddEnabled = false
    // -1: 尚未检查, 1: 有新版本, 0: 无新版本
    private val upgradeCheckState = AtomicInteger(-1)
    /**
     * Holds the click parked while upgradeCheckState is -1. Only the latest parked click is kept,
     * and onLoadFinished's posted block runs it.
     */
    private var pendingAction: Runnable? = null
    private var loadingDialog: Dialog? = null
    /**
     * Copy count chosen in the batch dialog. It is reset to 0 on each click, and only values above
     * 1 take the batch path in addGameInternal.
     */
    private var batchCount = 0
    /**
     * Total delay built up by loadAppListFromDisk retries. Once it exceeds timeoutMillis, the
     * retries stop.
     */
    private var waitedMillis = 0L
    private val timeoutMillis = 30000L
    private lateinit var comparator: AppComparator
    /**
     * Computed on each onResume; a true value forces that resume to refresh.
     */
    private var needGenerateCache = false
    private var canReadAppList = false

    /**
     * Companion state is shared by every instance of the fragment.
     */
    companion object {
        private val recentPackages = LinkedList<String>()
        private var pkgList = PackageHelper.DEFAULT_PKG_LIST
        private val blackList = BlackListConfig.DEFAULT_BLACK_LIST
        var addedGames: MutableList<AppInfo> = mutableListOf()


        /**
         * Keeps the four most recently added packages as one comma-joined string under
         * app_info/recent_added_packages. Empty names and packages found in addedGames are
         * ignored. Example: with a,b,c,d stored, pkg c gives c,a,b,d; pkg e gives e,a,b,c,d, which
         * is trimmed to e,a,b,c.
         */
        @JvmStatic
        fun saveRecentApp(context: Context?, pkg: String) {
            // Validate input: Return early for empty package
            if (TextUtils.isEmpty(pkg)) return
            // Check if already added
            if (addedGames.any { it.gameLib == pkg }) return

            // Retrieve existing packages from shared preferences
            val packagesStr: String = SpM.getString(
                context, "app_info", "recent_added_packages", ""
            )

            // Split into a mutable list (handle empty string case)
            var packagesList: MutableList<String> = ArrayList()
            if (packagesStr.isNotEmpty()) {
                // dropLastWhile removes trailing empty pieces, so a stored value ending in a comma
                // adds no blank entry.
                val split = packagesStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                packagesList = ArrayList(Arrays.asList(*split))
            }

            // Move the package to the front
            packagesList.remove(pkg)
            packagesList.add(0, pkg)

            // Keep at most 4 entries
            while (packagesList.size > 4) {
                packagesList.removeAt(packagesList.size - 1)
            }

            // Join back to string
            val updatedPackagesStr = TextUtils.join(",", packagesList)
            Log.d("AddGameFragment", "saveRecentApp: updatedPackagesStr = $updatedPackagesStr")

            // Save to SharedPreferences
            SpM.putString(
                context, "app_info",
                "recent_added_packages", updatedPackagesStr
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Captured here because onCreate already uses appContext.
        appContext = context!!
    }

    /**
     * Main-looper handler that runs list and UI work in order. Message 0 refreshes the list, 1
     * ends loading and may close the host, 3 polls a game process, 5 shows a toast, 8 shows the
     * MemberActivity prompt and 9 retries the disk load. onDestroy removes everything queued on
     * it.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 页面恢复时刷新列表
                0 -> {
                    updateAppList()
                    // Makes the next onResume skip its own refresh, unless that resume finds the
                    // cache ready to regenerate.
                    noRefresh = true
                }

                // 更新数据
                1 -> {
                    dismissLoading()
                    // The empty view shows only when searchResults and topApps are both empty.
                    // recentApps is drawn from searchResults, so it cannot be non-empty on its
                    // own.
                    noAppLayout?.visibility =
                        if (searchResults.size + topApps.size == 0) View.VISIBLE else View.GONE
                    // arg1 0 closes the host activity. Both the add path and the message-3 poll
                    // send message 1 with arg1 0.
                    if (msg.arg1 == 0) (appContext as Activity).finish()
                }

                // 检查游戏进程是否仍在运行
                3 -> {
                    // While the pid stored in preferences still matches a running process, this
                    // re-checks every 10 s and carries the package name in obj. Once the process
                    // is gone, message 1 follows after 500 ms.
                    if (msg.obj != null && isAppRunning((msg.obj as String?)!!)) {
                        val messg: Message = this.obtainMessage(3)
                        messg.obj = msg.obj
                        this.sendMessageDelayed(messg, 10000)
                    } else {
                        this.sendEmptyMessageDelayed(1, 500)
                    }
                }

                5 -> {
                    val toast = msg.obj as String
                    Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show()
                }

                8 -> {
                    val label = ResUtil.getString(appContext, R.string.add_game_dialog)
                    val sureLabel = ResUtil.getString(appContext, R.string.add_dialog_sure)
                    val config = ConfigPrefs.getInstance()
                    val hideCan = config.shouldHideCancel(appContext)
                    // When the cancel button is hidden, no cancel label is passed to the dialog.
                    var cancelLabel: String? = null
                    if (!hideCan) {
                        cancelLabel = ResUtil.getString(appContext, R.string.dialog_cancel)
                    }
                    val dialog: Dialog? = CommonDialog.createDialog(
                        appContext, label, hideCan, cancelLabel, sureLabel,
                        AddGameDialogListener(this@AddGameFragment)
                    )
                    dialog?.takeIf { it.isShowing }?.dismiss()
                    // The dialog is shown only when the host is an Activity that is not finishing.
                    if (dialog != null && appContext is Activity) {
                        if (!(appContext as Activity).isFinishing) {
                            dialog.show()
                        }
                    }
                }

                // This retry was scheduled by loadAppListFromDisk itself one second earlier.
                9 -> loadAppListFromDisk()

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BiReport.launchFromOther = false
        comparator = AppComparator()
        // The batch-count dialog stays on unless the stored switch is false.
        batchAddEnabled = SpM.getBoolean(
            appContext,
            "user_phone_info",
            "batch_add_switch",
            true
        )

        addUpgrade = AddUpgradeManager.getInstance(appContext, 3)
        val info = addUpgrade.getUpdateInfo()
        // With cached update info the check state is known at once, so clicks do not wait for
        // onLoadFinished. Without it, the state stays -1.
        if (info != null) {
            upgradeCheckState.set(if (addUpgrade.checkHasNewVersion(info.versionCode)) 1 else 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.og6, container, false)
        // initViews must run first, because initScrollListener and setIndexVisible use the
        // lateinit views it assigns.
        this.initViews()
        this.initScrollListener()
        // Snapshot of the pay state that addGameInternal compares against later.
        payFlag = PU.isPayEnabled(appContext) || PU.isMemberActive(appContext)
        // Replaces the companion list, so the change affects every instance.
        pkgList = RecommendHelper.getInstance().getRecommendArray(appContext)
        // 清除最近应用的包
        recentPackages.clear()
        val reporter = ReportSender.getInstance()
        reporter.init(appContext)

        // 搜索结果回调后刷新列表
        SearchHelper.setSearchListener(
            object: SearchHelper.SearchDoneListener {
                override fun onHotSearchDone() {
                    Log.d("AddGameFragment", "updateAppList hotSearchDone: ")
                    handler.post {
                        updateAppList()
                    }
                }

                override fun onCommonSearchDone() {
                    Log.d("AddGameFragment", "updateAppList commonSearchDone: ")
                    handler.post {
                        updateAppList()
                   }
                }
            })
        val switchStatus = SpM.getBoolean(appContext, "user_phone_info", "letter_guide_switch",
                true)
        setIndexVisible(switchStatus)

        // The upgrade query and the searches run off the main thread; their results return through
        // handler posts.
        ThreadUtil.runInBackground {
            onLoadFinished()
        }
        ThreadUtil.runInBackground { reporter.startReport() }
        return rootView
    }

    /**
     * Runs on a background thread. It blocks on the upgrade query, publishes the result on the
     * main thread, then starts the hot and common searches whose callbacks refresh the list.
     */
    private fun onLoadFinished() {
        // 查询升级信息，并执行等待中的点击操作
        val ret = addUpgrade.queryUpgrade(appContext, false)
        // The state is set and the pending click replayed on the main thread, where a click reads
        // the state and parks itself, so no click is parked after the replay. Clicks arriving
        // after this point then run directly instead of becoming pending.
        handler.post {
            upgradeCheckState.set(if (ret) 1 else 0)
            // If no click was parked, pendingAction is null and nothing runs.
            pendingAction?.run()
        }
        SearchHelper.searchHotApps(appContext, true)
        SearchHelper.searchCommonApps(appContext)

        VMFU.getInstance(appContext).start()
    }

    /**
     * Decides whether this resume refreshes the list. Example: the first resume with a readable
     * cache and noRefresh false sends message 0, which sets noRefresh true. On the next resume, a
     * cache that is not busy forces noRefresh back to false and refreshes again. A busy cache
     * skips the refresh once and clears noRefresh, so the following resume refreshes.
     */
    override fun onResume() {
        super.onResume()
        GameUtil.setForeground(true)

        // When the holder is not initialized, the list counts as readable; otherwise
        // readAppListCache decides.
        canReadAppList = if(AppContextHolder.isInitialized(appContext)){
            PackageHelper.readAppListCache(appContext, false, null)
        }else{
            true
        }
        needGenerateCache = !PackageHelper.isCacheBusy(appContext) && canReadAppList
        if (needGenerateCache) {
            noRefresh = false
        }
        Log.d("AddGameFragment", "canReadAppList = $canReadAppList, noRefresh = $noRefresh, needGenerateCache = $needGenerateCache")
        // An unreadable cache with nothing listed starts the disk load, which may retry each
        // second for about 31 s.
        if (!canReadAppList && searchResults.isEmpty()) {
            loadAppListFromDisk()
        }
        if (!noRefresh && canReadAppList) {
            Log.d("AddGameFragment", "MSG_ON_RESUME")
            // Removing queued 0 messages first keeps at most one refresh pending.
            handler.removeMessages(0)
            handler.sendEmptyMessage(0) //這裡更新applist
        } else {
            noRefresh = false
        }
    }

    override fun onStop() {
        super.onStop()
        GameUtil.setForeground(false)
    }

    override fun onDestroy() {
        Log.d("AddGameFragment", "onDestroy: ")
        super.onDestroy()
        // Drops the upgrade and search listeners and every queued handler message or post, so
        // delayed retries and pending updates already queued do not run after destroy.
        addUpgrade.setUpgradeListener(null)
        SearchHelper.setSearchListener(null)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 更新助手列表数据，如果列表已加载过，只更新空列表提示
     */
    private fun updateAppList() {
        Log.d("AddGameFragment", "updateAppList: ")
        topApps.clear()
        searchResults.clear()
        recentApps.clear()
        // These are copies, so the filtering and sorting below do not change SearchHelper's own
        // lists.
        val hotAppList: MutableList<AppInfo> = ArrayList(SearchHelper.hotApps())
        val commonAppList: MutableList<AppInfo> = ArrayList(SearchHelper.commonApps())

        GameUtil.filterGames(appContext, commonAppList)
        // Sorted before the added-state filter, so searchResults keeps the AppComparator order.
        Collections.sort(commonAppList, comparator)
        listView?.visibility = View.VISIBLE

        if (!listLoaded) {
            val canDisplayRecommendApp =
                SpM.getBoolean(
                    appContext, "app_info",
                    "privacy_setting_status", true
                )
            GameUtil.filterGames(appContext, hotAppList)

            //添加最多4个top应用
            val list: List<AppInfo?> = if (hotAppList.size > showCount)
                // Example: 6 hot apps keep the first 4, then null or already added ones are
                // dropped, so topApps may hold fewer than 4.
                hotAppList.subList(0, showCount) else hotAppList
            for (game: AppInfo? in list) {
                //game有可能为空
                if (game == null || SearchHelper.isAdded(appContext, game.gameLib)) {
                    continue
                }
                topApps.add(game)
            }
            // addedGames now points at the topApps list itself. saveRecentApp skips packages in
            // it, and the clears at the top of this method empty it as well.
            addedGames = topApps

            GameUtil.filterGames(appContext, commonAppList)
            LogUtil.info("AddGameFragment", "handleMessage: searchedGameList=" + commonAppList.size)
            val switchOn = SpM.getBoolean(
                appContext, "user_phone_info",
                "recent_app_switch", true
            )
            val recentAddedApps = SpM.getString(
                appContext, "app_info",
                "recent_added_packages", ""
            )
            var packagesList: MutableList<String?> = ArrayList()
            // With the recent switch off, packagesList stays empty and recentApps ends up empty.
            if (switchOn) {
                if (!recentAddedApps!!.isEmpty()) {
                    val split =
                        recentAddedApps.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    packagesList = ArrayList(listOf<String>(*split))
                }
            }
            Log.d("AddGameFragment", "updateAppList: packagesList = " + packagesList + " recentPackagesStr = " + recentAddedApps)
            // Only apps that are not yet added go into searchResults.
            for (game: AppInfo? in commonAppList) {
                if (game == null) {
                    continue
                }
                if (!SearchHelper.isAdded(appContext, game.gameLib)) {
                    searchResults.add(game)
                }
            }
            // The outer loop over stored packages keeps the most-recent-first order. A package
            // that is not in searchResults, for example one already added, is skipped.
            for (gameLib: String? in packagesList) {
                for (game: AppInfo in searchResults) {
                    if (TextUtils.equals(gameLib, game.gameLib)) {
                        recentApps.add(game)
                        break
                    }
                }
            }
            //刷新列表
            appAdapter!!.setData(searchResults, topApps, recentApps)
            dismissLoading()
            // Recomputes the index highlight after the adapter receives new data.
            scheduleUpdateIndex()
        }
        noAppLayout?.visibility = if (searchResults.size + topApps.size == 0) View.VISIBLE else View.GONE
    }

    /**
     * 根据可见项刷新索引栏的高亮范围
     */
    private fun scheduleUpdateIndex() {
        // Reads the first and last visible positions, takes the first character of each one's sort
        // letter and highlights that range on the index bar. Any exception, such as an empty tag
        // string, is swallowed and the highlight stays as it was.
        handler.post {
            try {
                val layoutManager = listView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val startTag = appAdapter!!.getSortLetter(firstVisibleItemPosition)
                val endTag = appAdapter!!.getSortLetter(lastVisibleItemPosition)
                Log.d(
                    "AddGameFragment", "updateAppList: firstVisibleItemPosition=" + firstVisibleItemPosition + ", "
                            + lastVisibleItemPosition
                )
                indexView!!.setHighlight(startTag[0], endTag[0])
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * With checked true, the adapter gets all three lists, rebuilt first if any of them is empty.
     * With false, null is passed in place of recentApps, which stays stored for a later true call.
     */
    fun refreshList(checked: Boolean) {
        if (checked) {
            if (!recentApps.isEmpty() && !topApps.isEmpty() && !searchResults.isEmpty()) {
                appAdapter!!.setData(searchResults, topApps, recentApps)
            } else {
                updateAppList()
            }
        } else {
            appAdapter!!.setData(searchResults, topApps, null)
        }
    }

    fun setIndexVisible(visible: Boolean) {
        indexView!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBatchAddEnabled(enabled: Boolean) {
        batchAddEnabled = enabled
    }

    /**
     * Accepts at most one click per second, counted from the last accepted click. Example: clicks
     * at 0, 500 and 1200 ms are accepted, rejected and accepted.
     */
    private fun isClickTooFast(): Boolean {
        val current = System.currentTimeMillis()
        return if (current - lastClickTime < 1000L) true else {
            lastClickTime = current
            false
        }
    }

    private fun handleGameClick(app: AppInfo) {
        // Cleared so that an earlier batch choice does not carry over to this add.
        batchCount = 0
        // The batch dialog is skipped for this one literal package even when batch add is on.
        if (batchAddEnabled && !TextUtils.equals(app.gameLib, "com.tencent.mm")) {
            showBatchAddDialog(appContext, app)
        } else {
            onItemClick(app)
        }
    }

    private fun initViews() {
        noAppLayout = rootView!!.findViewById(R.id.add_game_no_apk_layout)!!
        //display app RecyclerView
        listView = rootView!!.findViewById(R.id.add_game_lv)!!
        val layoutManager = LinearLayoutManager(
            appContext, RecyclerView.VERTICAL, false
        )
        listView!!.setLayoutManager(layoutManager)
        listView!!.setAdapter(appAdapter)
        // Each click passes the one-second throttle, then the upgrade gate.
        appAdapter!!.setOnItemClickListener { _: Int?, item: AppInfo ->
            if (isClickTooFast()) {
                return@setOnItemClickListener
            }
            val r = Runnable { upgradeThenAdd(item) }
            val checkVer = upgradeCheckState.get()
            Log.d("AddGameFragment", "onCreateViewHolder: checkVer=$checkVer")
            if (checkVer == -1) {
                // 升级信息尚未查询完成，先显示加载，查询完成后再执行
                val loading = LoadingDialog.getInstance()
                loading.init(appContext)
                loading.show(0)
                // A later click made while still waiting replaces the parked one. upgradeThenAdd
                // dismisses this spinner.
                pendingAction = r
            } else {
                r.run()
            }
        }

        // Stays hidden until updateAppList runs.
        listView!!.visibility = View.GONE
        //app index letter sort
        indexView = rootView!!.findViewById<View>(R.id.index_view) as IndexView
        indexView!!.setTextColor(
            appContext!!.getResources().getColor(R.color.color_ffffff)
        )
        val bgDrawable = GradientDrawable()
        bgDrawable.setCornerRadius(DensityUtil.dp2px(appContext, 10f).toFloat())
        bgDrawable.setColor(Color.parseColor("#33000000"))
        indexView!!.setBackground(bgDrawable)
        indexView!!.setmListener(object : IndexView.IndexListener {
            override fun onLetterChanged(s: Char, position: Int) {
                Log.d("AddGameFragment", "onLetterChanged: s:" + s + " position:" + position)
                letterView!!.visibility = View.VISIBLE
                letterView!!.text = s.toString()
                // Position 0 jumps straight to the top; any other letter scrolls through the
                // adapter's letter lookup.
                if (position == 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0)
                } else {
                    appAdapter!!.scrollToLetter(s.toString())
                }
            }

            override fun onTouchReleased() {
                letterView!!.visibility = View.GONE
            }
        })
        indexView!!.visibility = View.VISIBLE
        // Assigned after the index listener is set. The listener only reads it during touches,
        // which come after this line has run.
        letterView = rootView!!.findViewById(R.id.tv_letter)!!
        letterView!!.visibility = View.GONE
    }

    /**
     * Lets the user pick a copy count from 1 to 10. Confirm stores the count in batchCount and
     * continues with onItemClick; cancel drops the click.
     */
    private fun showBatchAddDialog(context: Context, game: AppInfo) {
        val dialog =
            CommonDialog.createLayoutDialog(context, R.layout.hs0, false)
        var count = 1
        val decrease = dialog.findViewById<TextView>(R.id.batch_add_decrease)!!
        val countTv = dialog.findViewById<TextView>(R.id.batch_add_count)!!
        val increase = dialog.findViewById<TextView>(R.id.batch_add_increase)!!
        val cancel = dialog.findViewById<TextView>(R.id.tv_cancel)!!
        val confirm = dialog.findViewById<TextView>(R.id.tv_confirm)!!
        // Greys out and disables minus at 1 and plus at 10, and re-enables each button anywhere in
        // between.
        val updateButtons = Runnable {
            if (count <= 1) {
                decrease.setEnabled(false)
                decrease.setTextColor(context.resources.getColor(R.color.color_999999))
            } else {
                decrease.setEnabled(true)
                decrease.setTextColor(context.resources.getColor(R.color.color_333333))
            }
            if (count >= 10) {
                increase.setEnabled(false)
                increase.setTextColor(context.resources.getColor(R.color.color_999999))
            } else {
                increase.setEnabled(true)
                increase.setTextColor(context.resources.getColor(R.color.color_333333))
            }
        }
        countTv.setText(count.toString())
        updateButtons.run()
        decrease.setOnClickListener(View.OnClickListener {
            if (count > 1) {
                count--
                countTv.setText(count.toString())
            }
            updateButtons.run()
        })
        increase.setOnClickListener(View.OnClickListener {
            if (count < 10) {
                count++
                countTv.setText(count.toString())
            }
            updateButtons.run()
        })
        cancel.setOnClickListener(View.OnClickListener {
            CommonDialog.dismiss(
                dialog
            )
        })
        confirm.setOnClickListener(View.OnClickListener {
            // A count of 1 leaves batchCount at 1, which addGameInternal treats as a single add.
            batchCount = count
            onItemClick(game)
            CommonDialog.dismiss(
                dialog
            )
        })
        CommonDialog.show(dialog)
    }

    /**
     * If TipHelper returns a tip for the package, addGame runs only through the Runnable given to
     * the tip dialog, labelled with R.string.still_add. With no tip, or an empty package name, the
     * add goes ahead directly.
     */
    private fun onItemClick(app: AppInfo) {
        Log.d("AddGameFragment", "onClick: item click = " + app.gameLib + ", " + app)
        if (!TextUtils.isEmpty(app.gameLib)) {
            val packageName = app.gameLib
            val bean = TipHelper.getTip(
                appContext,
                packageName
            )
            Log.d("AddGameFragment", "onClick: tipBean = $bean")
            if (bean != null) {
                val builder = TipHelper.buildTipDialog(
                    bean, appContext,
                    Runnable {
                        addGame(
                            app
                        )
                    }, null, resources.getString(R.string.still_add),
                    packageName
                )
                val dialog = builder.create(appContext)
                if (dialog != null) {
                    dialog.show()
                }
                Log.d("AddGameFragment", "show my dialog")
            } else {
                addGame(app)
            }
        } else {
            addGame(app)
        }
    }

    private fun initScrollListener() {
        listView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The index highlight updates only after scrolling stops, and only when the
                // adapter has items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (appAdapter!!.itemCount != 0) {
                        scheduleUpdateIndex()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
    }

    /**
     * Replaces any queued refresh with an immediate one and closes the loading UI.
     */
    override fun onRefreshRequested() {
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, 0)
        dismissLoading()
    }

    fun showLoading() {
        LoadingDialog.getInstance()
            .init(appContext)
        LoadingDialog.getInstance().show(R.string.loading3)
    }

    /**
     * loadingDialog is cancelled and the LoadingDialog spinner is dismissed. The LoadingHelper
     * dialog is not touched here.
     */
    private fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
            loadingDialog = null
        }
        LoadingDialog.getInstance().dismiss()
    }

    fun isAppRunning(packageName: String): Boolean {
        // Compares the pid stored under gameInfo/currentGameProcess with the running processes; a
        // missing value reads as 0.
        val pid =
            appContext!!.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).getInt("currentGameProcess", 0)
        val activityManager = appContext!!
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        for (appProcess: ActivityManager.RunningAppProcessInfo? in appProcesses) {
            if (pid == appProcess!!.pid) {
                return true
            }
        }
        return false
    }

    /**
     * If the app-list directory exists, it starts a download from the first cached banner entry's
     * page config 3. If the directory is missing and no task is pending, it refreshes at once.
     * Otherwise it shows loading and retries through message 9 every second. waitedMillis grows by
     * 1000 per retry, so on the 32nd call 31000 > 30000 clears the pending task and refreshes.
     */
    private fun loadAppListFromDisk() {
        if (waitedMillis > timeoutMillis) {
            if (!TextUtils.isEmpty(PackageHelper.getPendingTask(appContext))) {
                PackageHelper.clearPendingTask(appContext)
            }
            onRefreshRequested()
        } else {
            val path = ApkDownloadHelper.getBasePath(appContext) +
                    PackageHelper.getPathSuffix(appContext, "_applist")
            val file = File(path)
            if (file.exists() && file.isDirectory()) {
                val illust_file = BannerCache.getCachePath(appContext)
                val infos = ProviderBase.parseList(illust_file)
                // Nothing is downloaded when the cache list is empty or has no page config 3.
                if (infos != null && !infos.isEmpty()) {
                    val banner = infos.get(0).getPageConfig(3)
                    if (banner != null) {
                        val applistUrl = banner.getUrl()
                        val applistName = banner.getName()
                        ApkDownloadHelper.startDownload(
                            illust_file,
                            path, applistUrl, applistName, appContext
                                    as FragmentActivity, 0, false,
                            banner.getIcon(appContext), banner.getTag()
                        )
                    }
                }
            } else {
                Log.e("AddGameFragment", file.getAbsolutePath() + " is not exists")
                if (TextUtils.isEmpty(PackageHelper.getPendingTask(appContext))) {
                    onRefreshRequested()
                } else {
                    // 每秒重试一次，直到超时
                    showLoading()
                    handler.sendEmptyMessageDelayed(9, 1000)
                    waitedMillis += 1000
                }
            }
        }
    }

    private fun addGame(app: AppInfo?) {
        val sender: ReportSender = ReportSender.getInstance()
        sender.init(appContext)
        doAddGame(app)
    }

    private fun doAddGame(app: AppInfo?) {
        // A null app is ignored.
        if (app == null) {
            return
        }
        // The report code and stored state are 6 when StatCache is enabled and 3 otherwise; the
        // last package is recorded either way.
        if (StatCache.isEnabled()) {
            StatisticUtil.reportAddGame(app.gameLib, appContext, 6)
            StatCache.setState(6)
            StatCache.setLastPkg(app.gameLib)
        } else {
            StatisticUtil.reportAddGame(app.gameLib, appContext, 3)
            StatCache.setState(3)
            StatCache.setLastPkg(app.gameLib)
        }
        ProcessFlags.reset()
        ProcessFlags.setEnabled(true)
        StatCache.setLastPkg(app.gameLib)
        postAddGame(app)
    }

    private fun postAddGame(app: AppInfo) {
        // addGameInternal runs on a background thread and reads batchCount there.
        ThreadUtil.runInBackground({ addGameInternal(app) })
    }

    /**
     * Sends the add broadcast and its follow-up work. Any exception is printed and the remaining
     * steps are skipped, so steps that already ran stay done.
     */
    private fun addGameInternal(app: AppInfo) {
        try {
            GameUtil.getInstance().markAdded(app.gameLib)
            // The action is this app's package name followed by ReportSender.ACTION_SUFFIX.
            val intent = Intent(appContext!!.packageName + ReportSender.ACTION_SUFFIX)
            // Example: a batch count of 3 requests slots for 3 and registers one local entry per
            // returned uid, reporting each entry twice. A single add instead marks the type VIP or
            // normal, based on the banner setting.
            if (batchCount > 1) {
                intent.putExtra("type", ReportSender.TYPE_BATCH_ADD)
                val slots =
                    SlotAllocator.getAvailableSlotsByEntry(appContext, app, batchCount)
                val slotCount = slots!!.size
                for (i in 0 until slotCount) {
                    val uid = slots[i]
                    LogUtil.info("AddGameActivity", "addApp: batch add app only show icon: uid = $uid")
                    val appInfo = ReportSender.getInstance().addLocalPkg(app.gameLib, uid)
                    val pkgPresent = GameUtil.isPkgPresent(appContext, app.gameLib)
                    StatisticUtil.reportBatchAdd(
                        appContext, app.gameLib, uid,
                        appInfo.displayName, pkgPresent
                    )
                    StatisticUtil.reportBatchAddShow(
                        appContext, app.gameLib, uid,
                        appInfo.displayName, pkgPresent
                    )
                }
            } else {
                if (BannerHelper.isBannerEnabled(appContext)) {
                    intent.putExtra("type", ReportSender.TYPE_VIP)
                } else {
                    intent.putExtra("type", ReportSender.TYPE_NORMAL)
                }
            }
            var isMember: Boolean = PU.isMemberActive(appContext)
            isMember = isMember || PU.isPayEnabled(appContext)
            // The pay extra is true when membership or pay is active.
            intent.putExtra("pay", isMember)
            intent.putExtra("game", AppInfoMapper.toSerializable(app) as Serializable?)
            intent.putExtra("pkg", app.gameLib)
            intent.putExtra("appPkgName", "" + app.getPkgName())
            val payEnable = PU.isPayEnabled(appContext) || PU
                .isMemberActive(appContext)
            // If pay became active after the view was created, payCheckEnabled is turned off.
            if (payEnable && !payFlag) {
                AppState.payCheckEnabled = false
            }
            if (TextUtils.equals(app.gameLib, "com.tencent.mm")) {
                DualaidApkInfoUser.setAddMmTime(appContext)
            }
            appContext!!.sendBroadcast(intent)
            //保存最新添加App持久化
            saveRecentApp(appContext, app.gameLib)
            // Message 1 with arg1 0 runs on the main thread: it dismisses loading, updates the
            // empty view and finishes the host activity. Any message 1 already queued is dropped
            // first.
            handler.removeMessages(1)
            val message = handler.obtainMessage(1)
            message.arg1 = 0
            handler.sendMessageDelayed(message, 0)
            if (TextUtils.equals(app.gameLib, "com.tencent.mm")) {
                //微信未安装
                if (!AppInstallChecker.isInstalled(appContext, "com.tencent.mm")) {
                    val pkgList: MutableList<String?> = ArrayList()
                    val connectiveIntent = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    pkgList.add("com.tencent.mm")
                    PMW.getInstance()
                        .sendPackageBroadcast(connectiveIntent, pkgList)
                }
            }

            val list: MutableList<String> = ArrayList()
            list.add(app.gameLib)
            // Refreshes upgrade data for this package, queries upgrades again, then refreshes with
            // null.
            AddUpgradeManager.getInstance(appContext).refreshPackages(list)
            DownloadSender.sendAddGame(appContext, app.gameLib)
            val mContext = appContext.getApplicationContext()
            NetRequestUtil.pullAdFrequencyConfigForPackage(mContext, app.gameLib)
            val manager = AddUpgradeManager.getInstance(appContext)
            manager.queryUpgrade(appContext, false)
            AddUpgradeManager.getInstance(appContext).refreshPackages(null)
            // When the host is FindActivity, the add also opens MainActivity.
            if (appContext is FindActivity) {
                appContext!!.startActivity(Intent(appContext, MainActivity::class.java))
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Dismisses the wait spinner, then may route the click through an upgrade. The upgrade starts
     * only when update info exists, shouldUpgrade agrees, upgrades are supported, versionCode is
     * non-empty and newer, and the version is not installed or showDialog is "3". In that case
     * handleGameClick runs from onUpgradeDone, and the update info is cleared so the next click
     * skips this path. Otherwise handleGameClick runs at once.
     */
    private fun upgradeThenAdd(app: AppInfo) {
        LoadingDialog.getInstance().dismiss()
        //版本更新数据
        val upl: UpdateInfo? =
            addUpgrade.getUpdateInfo()
        LogUtil.info("AddGameFragment", "queueIdle: upl = $upl")
        if (upl != null) {
            var needUpgrade: Boolean = addUpgrade.shouldUpgrade(upl, app)
            if (needUpgrade && addUpgrade.isUpgradeSupported(appContext)
                && !TextUtils.isEmpty(upl.versionCode)
            ) {
                needUpgrade = addUpgrade.checkHasNewVersion(upl.versionCode!!)
                if (needUpgrade) {
                    val installed: Boolean =
                        addUpgrade.isVersionInstalled(appContext, upl.versionName)
                    if (!installed || TextUtils.equals(upl.showDialog, "3")) {
                        // 升级完成后再添加游戏
                        addUpgrade.setUpgradeListener(object : AddUpgradeManager.UpgradeListener {
                            override fun onUpgradeStart() {
                                ToastUtil.showToast(appContext, R.string.dialog_loading)
                            }

                            override fun onUpgradeDone() {
                                handleGameClick(app)
                            }
                        })
                        addUpgrade.startUpgrade(appContext, true)
                        addUpgrade.setUpdateInfo(null)
                        return
                    }
                }
            }
        }
        //利用handleGameClick添加游戏
        handleGameClick(app)
    }




}
