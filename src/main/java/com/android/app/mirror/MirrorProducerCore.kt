/*
 * Builds a mirror copy of another installed app, installs the produced APK and then launches it,
 * on behalf of the hosting MirrorProducerActivity. handleIntent reads the extras and takes one of
 * two paths: launch mode goes straight to autoLaunchApp, while produce mode may pass through a
 * storage permission prompt before startProduce. startProduce runs produceApk on a background
 * thread, which hands back to the UI thread for checkAndRequestInstall; that call either opens the
 * unknown-sources settings (request code 100) or calls requestInstall. An install is confirmed
 * either by a package-change listener or by the next onResume, and either path can call
 * autoLaunchApp, which starts the app with request code 101. The host activity must forward its
 * lifecycle, permission and activity-result callbacks here, because the flags shared by these
 * steps change only through those calls.
 */
package com.android.app.mirror

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.ProducerManager
import com.android.app.alone.producer.util.MirrorHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.packages.PackageUtil
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.DialogNameProvider
import com.mibelor.glide.GlideHolder
import com.galtenor.kxqp.ReportReceiver
import com.galtenor.kxqp.util.AppSettingsIntents
import com.galtenor.kxqp.util.BasePermissionUtil
import com.elnovan.wxdk.settings.CommonDialog as DialogUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.ApkInstaller
import com.elnovan.wxdk.settings.CommonDialog as DialogFactory
import com.elnovan.wxdk.settings.HomeKeyReceiver
import com.elnovan.wxdk.settings.PermissionDialogHelper
import com.elnovan.wxdk.settings.StoragePermissionChecker
import com.elnovan.wxdk.settings.banner.LaunchLoadingDialog
import com.elnovan.wxdk.settings.AppContextHolder

import java.io.File
import java.util.Locale

/**
 * Holds the host activity, which it uses for dialogs, settings screens and finish(). uiName is
 * sent as the page name in the reports this class emits.
 */
class MirrorProducerCore(
    application: Application,
    val activity: MirrorProducerActivity,
    private val uiName: String,
) {
    /**
     * Main-thread handler for delayed finishes: the 100 ms close after the launch callback and the
     * 10 s launch watchdog. onDestroy removes everything posted here.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Target app read from the "mirror" extra. When it is null, startProduce returns without doing
     * anything, and the reports send a null package.
     */
    private var packageInfo: PackageInfo? = null
    /**
     * When true, a finished install closes the screen instead of auto-launching, and the title is
     * changed while the extras are read.
     */
    private var replaceMode = false
    /**
     * Launch mode skips production entirely and only opens an existing mirror of pkgName/uid.
     */
    private var isForLaunch = false
    /**
     * When true, produceApk skips generating an icon file.
     */
    private var isFake = false
    /**
     * Package and uid from the extras. uid keeps -1 only until readIntentExtras runs, which
     * defaults it to 0 when the extra is absent.
     */
    var pkgName: String? = null
    var uid: Int = -1
    /**
     * Cached icon. produceApk loads an icon only while this is null, so a preset file is used as
     * is.
     */
    var iconFile: File? = null
    /**
     * Set while reading the extras. When true, production waits for storage permission and is
     * passed on to Producer.produce.
     */
    private var hasObb: Boolean = false
    /**
     * Assigned by produceApk on the background thread. The install steps log and return, or do
     * nothing, while it is still null.
     */
    private var producer: Producer? = null
    private var launchReady = false
    /**
     * Time of the last launch with request code 101. onActivityResult uses it to ignore
     * cancellations that arrive within 300 ms.
     */
    private var launchStartTime = 0L
    /**
     * Package and uid of the last launch, recorded by autoLaunchApp for the onActivityResult
     * reports.
     */
    private var launchUid = -1
    private var launchPkgName: String? = null
    private val tag = "MirrorProducerCore"

    /**
     * Set by the MirrorHelper launch callback. Once true, autoLaunchApp refuses to run, onStop
     * finishes the activity, and a 101 result only finishes in launch mode.
     */
    private var hasAutoLaunchApp = false
    /**
     * Tracked by onResume/onPause. The package-added listener auto-launches only while the screen
     * is resumed; otherwise the onResume check takes over.
     */
    private var resumed = false
    /**
     * Set right after the installer is started. onResume uses the pair to check once whether the
     * install happened, then clears both.
     */
    private var installStartTime = 0L
    private var installPending = false
    private var installDialog: Dialog? = null
    /**
     * Set by any 101 result that is not filtered out. The 10 s watchdog in autoLaunchApp finishes
     * the activity only while this stays false.
     */
    private var hasActivityResult = false

    //是否已自动启动
    private var autoLaunched = false

    //安装次数、启动次数、申请安装应用权限的次数、继续安装提醒弹窗的次数、安装应用权限设置弹窗的次数
    var installTimes = 0
    var launchTimes = 0
    var requestPermissionTimes = 0
    var continueDialogTimes = 0
    var installPermissionDialogTimes = 0
    /**
     * True after the unknown-sources settings screen has been opened. The next
     * checkAndRequestInstall then tries the install once without rechecking. handleIntent also
     * needs it true before an isWeChat target is produced.
     */
    var waitingUnknownSources = false

    //自定义icon资源
    var iconResId = -1
    /**
     * When non-empty, replaces the generated title "label + suffix + number" in produceApk.
     */
    var customTitle: String? = null

    //去掉角标
    var noIcon: Boolean = false
    /**
     * Derived from pkgName in handleIntent. It selects the preset icon and the dialog animations,
     * and skips icon generation.
     */
    var isWeChat = false
    /**
     * Non-null from the constructor on, and dereferenced with !! throughout.
     */
    private var application: Application? = application


    /**
     * Entry point for the host's intent. The extras must be read first because isWeChat and the
     * launch target depend on pkgName and uid.
     */
    fun handleIntent(intent: Intent) {
        readIntentExtras(intent)
        // For example, pkgName "com.tencent.mm" makes isWeChat true and, unless an icon was
        // already chosen, sets iconResId to the matching drawable.
        isWeChat = TextUtils.equals(pkgName, "com.tencent.mm")
        if (isWeChat) {
            if (iconResId == -1) {
                iconResId = R.drawable.com_tencent_mm
            }
        }
        // Registered before any launch so the callback can mark hasAutoLaunchApp. onDestroy clears
        // it.
        MirrorHelper.setLaunchCallback { setLaunchCallback() }
        if (isForLaunch) {
            // Launch mode resolves the package name that Producer.getAlonePkgName returns for
            // pkgName and uid, and launches it if it has a launcher intent. pkgName must be
            // present here.
            val appName = Producer.getAlonePkgName(pkgName, uid)
            val launchIntent = application!!.packageManager.getLaunchIntentForPackage(appName)
            if (launchIntent != null) {
                autoLaunchApp(launchIntent, activity, pkgName!!, uid)
            } else {
                // No launchable mirror exists, so the screen closes without producing anything.
                activity.finish()
            }
        } else {
            BiReport.create().putKey("da_activity", uiName).putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", uid)
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
            // An isWeChat target is produced here only while waitingUnknownSources is already
            // true; otherwise handleIntent stops after the report.
            if (isWeChat && !waitingUnknownSources) return
            // Without obb data production starts at once. With obb data it goes through the
            // storage permission flow, whose grant path calls startProduce.
            if (!hasObb) {
                startProduce()
            } else {
                this.handleStoragePermission()
            }
        }
    }

    /**
     * 解析启动参数，并检查是否存在obb数据
     */
    private fun readIntentExtras(intent: Intent) {
        // Parses launch parameters and detects obb data for the target. The title text changes
        // only if the layout has the title view.
        packageInfo = intent.getParcelableExtra("mirror")
        replaceMode = intent.getBooleanExtra("replace", false)
        if (replaceMode) {
            val tvTitle = activity.findViewById<TextView>(R.id.title)
            tvTitle?.text = "更新分身"
        }
        isFake = intent.getBooleanExtra("is_fake", false)
        pkgName = intent.getStringExtra("pkgName")
        // A missing "uid" extra yields 0, which the title logic in produceApk numbers as 1.
        uid = intent.getIntExtra("uid", 0)
        isForLaunch = intent.getBooleanExtra("for_launch", false)
        if (!isForLaunch) {
            try {
                // Obb detection is skipped in launch mode and when the app has no obb directory.
                if (AppContextHolder.getApplication().obbDir != null) {
                    // Derives the target's obb folder by substituting package names in this app's
                    // own obb path. For example, own package "a.b" and target "c.d" turn
                    // ".../obb/a.b" into ".../obb/c.d".
                    val obbDir = AppContextHolder.getApplication().obbDir.absolutePath.replace(
                        AppContextHolder.getApplication().packageName,
                        packageInfo!!.packageName
                    )
                    // Expected obb file name, for example "main.12.c.d.obb" for versionCode 12 of
                    // package "c.d".
                    val obbFile = File(
                        obbDir, "main." + packageInfo!!.versionCode + "." + packageInfo!!.packageName + ".obb"
                    )
                    // Treated as having obb data if the file exists or the target is one specific
                    // package, whatever is on disk.
                    hasObb = obbFile.exists() || (TextUtils.equals(
                        packageInfo!!.packageName,
                        "com.tencent.tmgp.pubgmhd"
                    ))
                    Log.d(
                        tag, "handleAppInfo: obbDir = " + obbDir + ", hasObb = "
                                + hasObb
                    )
                }
            } catch (e: Exception) {
                // Any failure here, including a null packageInfo, leaves hasObb false and
                // production continues without obb handling.
                e.printStackTrace()
            }
        }
        Log.d(
            tag, "handleAppInfo: " + packageInfo + ", " + replaceMode
                    + ", uid=" + uid + ", fake=" + isFake + ", launch=" + isForLaunch
        )
    }

    /**
     * Handles the return from the system installer. It checks once per pending install whether the
     * target package now exists.
     */
    fun onResume() {
        resumed = true
        Log.d(tag, "onResume: startInstall = $installPending, $installStartTime")
        if (installPending && installStartTime > 0 && producer != null) {
            // Ignores a resume that comes within 1 s of starting the install. For example, install
            // at t=5000 and resume at t=5600 returns early and keeps the flags, so the next resume
            // still performs the check.
            if (Math.abs(System.currentTimeMillis() - installStartTime) < 1000) {
                Log.e(tag, "onResume: 授权安装权限回来发起安装瞬间的resume，过滤掉这种场景")
                return
            }
            // Cleared before checking so each install is examined at most once, even if the guide
            // dialog is shown.
            installPending = false
            installStartTime = 0L
            val target = findInstalledPackage(producer!!.targetPackageName)
            Log.d(tag, "onResume: target = $target, replace = $replaceMode")
            if (target != null) {
                // A new mirror is launched. If the package listener already launched it, the
                // autoLaunched guard in autoLaunchApp stops a second launch.
                if (!replaceMode) {
                    val launchIntent = application!!.packageManager
                        .getLaunchIntentForPackage(producer!!.targetPackageName)
                    autoLaunchApp(launchIntent, activity, producer?.sourcePackageName!!, uid)
                } else {
                    activity.finish()
                }
            } else {
                // Below API 26 no per-app install permission exists, so installs count as allowed.
                val canRequestPackageInstalls = if (Build.VERSION.SDK_INT >= 26) {
                    application!!.packageManager.canRequestPackageInstalls()
                } else {
                    true
                }
                // Dialog type 1 ("continue install") when the permission is held, type 0 ("grant
                // install permission") otherwise. Its confirm button either reinstalls or opens
                // the settings.
                showInstallGuideDialog(activity,
                    if (canRequestPackageInstalls) 1 else 0,
                    packageInfo?.packageName,
                    uid) {
                    onInstallGuideResult(canRequestPackageInstalls, this)
                }
                Toast.makeText(
                    activity,
                    "检测到您未安装，如需重新安装请点击安装按钮！",
                    Toast.LENGTH_SHORT
                ).show()
                //添加独立分身失败-用户取消安装
                BiReport.create().putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                    .putKey("da_launch_status", "添加独立分身失败-用户取消安装")
                    .putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "独立分身")
                    .putKey("da_install_times", installTimes)
                    .apply("da_launch_app")
            }
        }
    }

    fun onPause() {
        resumed = false
        Log.d(tag, "onPause: ")
    }

    /**
     * Read-only accessors that produceApk uses for its reports.
     */
    val packageName2: String?
        get() = packageInfo?.packageName
    val appUid: Int
        get() = uid
    val isLaunchReady: Boolean
        /**
         * 是否启动自动跳转
         *
         * @return true，表示ready
         */
        get() = launchReady

    /**
     * Asks for storage permission when needed. Production continues only through startProduce,
     * either at once when the permission is held or from onGranted. The refuse button reports and
     * runs deniedCallback.
     */
    fun handleStoragePermission(grantedCallback: Runnable? = null, deniedCallback: Runnable? = null) {
        val result = StoragePermissionChecker.hasStoragePermission(activity, false)
        Log.d(tag, "handleStoragePermisson: $result")
        if (!result) {
            BiReport.create().putKey(
                "da_activity",
                uiName
            )
                .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                .putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                .apply("da_dialog_exposure")
            // The first lambda is the refuse button and the second is the grant button.
            PermissionDialogHelper.showPermissionDialog(
                activity,
                activity.getString(R.string.request_media_for_mirror),
                {
                    // Button text, embedded in the reported view name.
                    val c = activity.getString(R.string.wont)
                    BiReport.create().putKey("da_activity", uiName)
                        .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                        .putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                        .putKey("da_view", "$uiName-存储权限提示申请弹窗-$c").apply("da_click")
                    BiReport.create().putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                        .putKey("da_launch_status", "添加独立分身失败-未授予存储权限")
                        .putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")
                    deniedCallback?.run()
                },
                {
                    BiReport.create().putKey("da_activity", uiName)
                        .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                        .putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                        .putKey("da_view", "$uiName-存储权限提示申请弹窗-去授予").apply("da_click")
                    // Recorded before the system request so onDenied can tell how quickly the
                    // denial came back.
                    val firstShowTime = System.currentTimeMillis()
                    val requestPermissionTv = PermissionDialogHelper.createPermissionTip(
                        activity,
                        R.array.write_external_storage
                    )
                    // The result arrives through onRequestPermissionsResult, which calls this
                    // callback via PermissionDialogHelper.permissionCallback. Request code 4 is
                    // not checked there.
                    PermissionDialogHelper.requestPermission(
                        activity as Context,
                        4,
                        object : BasePermissionUtil.PermissionCallback {
                            override fun onGranted() {
                                Log.d(tag, "onPermissionGranted: ")
                                PermissionDialogHelper.removePermissionTip(
                                    requestPermissionTv
                                )
                                // Granting goes straight to production.
                                startProduce()
                            }

                            override fun onDenied() {
                                Log.d(tag, "onPermissionDenied: ")
                                val diffTime = Math.abs(System.currentTimeMillis() - firstShowTime)
                                val showRequestReason =
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                Log.d(
                                    tag,
                                    "handleStoragePermisson onClickRight: showRequestPermissionRationale = $showRequestReason, diffTime = $diffTime"
                                )
                                // A denial within 1 s with no rationale means the system showed no
                                // prompt, so the app details settings are opened. For example, a
                                // denial after 300 ms with rationale false opens settings, while a
                                // denial after 4 s only removes the tip.
                                if (!showRequestReason && diffTime <= 1000) {
                                    //已经弹出过申请框，但是没有弹出才授权弹窗--->被设置了"不再询问"
                                    val intent =
                                        AppSettingsIntents.getAppDetailSettingsIntent(activity.packageName)
                                    if (intent != null) {
                                        activity.startActivity(intent)
                                    }
                                }
                                PermissionDialogHelper.removePermissionTip(
                                    requestPermissionTv
                                )
                            }
                        })
                    // The tip view is shown after the request is issued and removed by either
                    // callback.
                    PermissionDialogHelper.showPermissionTip(activity, requestPermissionTv)
                }
            )
        } else {
            // Permission is already held, so production starts directly.
            startProduce()
        }
    }

    /**
     * Returns silently without packageInfo. The work runs off the main thread because produceApk
     * waits on the icon load and the build.
     */
    fun startProduce() {
        if (packageInfo == null) return
        BiReport.create().putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
            .putKey("da_launch_status", "开始制作分身")
            .putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "独立分身")
            .apply("da_launch_app")
        ThreadUtil.runInBackground {
            produceApk(this)
        }
    }

    /**
     * 获取目标应用的abi名称
     *
     * @return abi名称
     */
    val abiName: String
        get() {
            // Derives the ABI from the last path segment of the target's native library directory,
            // after resolving symlinks. "arm64" gives arm64-v8a and "arm" gives armeabi-v7a.
            // "x86_64" gives x86_64, and any other name without "64" gives x86.
            val file = File(GameUtil.getNativeLibraryDir(packageInfo)).canonicalFile
            val name = file.name
            val abi = if (name.contains("arm")) {
                if (name.contains("64")) {
                    "arm64-v8a"
                } else {
                    "armeabi-v7a"
                }
            } else {
                if (name.contains("64")) {
                    "x86_64"
                } else {
                    "x86"
                }
            }
            Log.e(tag, "getAbiName: $abi")
            return abi
        }

    /**
     * 检查安装权限后发起安装，8.0以后需申请包安装权限
     */
    fun checkAndRequestInstall() {
        // Runs on the UI thread after production and requires producer.
        Log.d(tag, "requestInstallWrapper: " + waitingUnknownSources + ", " + producer)
        if (producer == null) {
            Log.e(tag, "requestInstallWrapper: producer is null")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageManager = application!!.packageManager
            val canInstall =
                packageManager.canRequestPackageInstalls()
            Log.d(tag, "requestInstallWrapper: canRequestPackageInstalls=$canInstall")
            // With the install permission granted, it reports and installs.
            if (canInstall) {
                BiReport.create().putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid)
                    .putKey("da_launch_status", "授予安装应用权限-已授予")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_request_permission_times", requestPermissionTimes)
                    .apply("da_launch_app")
                requestInstall(producer)
            } else {
                // The settings screen was already shown once, so it clears the flag and tries the
                // install anyway instead of reopening settings.
                if (waitingUnknownSources) {
                    waitingUnknownSources = false
                    requestInstall(producer)
                    return
                }
                // Counts each trip to the settings screen for the reports.
                requestPermissionTimes++
                openUnknownSourcesSettings()
            }
        } else {
            // Below Android O the installer is started without a permission check.
            requestInstall(producer)
        }
    }

    /**
     * 打开未知应用安装权限设置界面
     */
    fun openUnknownSourcesSettings() {
        // Opens the per-app unknown-sources screen. It does nothing below Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val uriPath =
                    Uri.parse("package:" + activity.packageName)
                val intent =
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        uriPath
                    )
                // The result comes back as request code 100 in onActivityResult. The flag is set
                // only if the screen actually started.
                activity.startActivityForResult(intent, 100)
                waitingUnknownSources = true
            } catch (e: Exception) {
                e.printStackTrace()
                // If the settings screen cannot be opened, installation is attempted directly.
                requestInstall(producer)
            }
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Only the first grant result is examined, and only while a callback is pending. The
        // callback is cleared after one use so a later result cannot run it twice.
        if (grantResults.isNotEmpty()
            && PermissionDialogHelper.permissionCallback != null
        ) {
            Log.d(tag, "onRequestPermissionsResult: $requestCode, ${grantResults[0]}")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionDialogHelper.permissionCallback!!.onGranted()
            } else {
                PermissionDialogHelper.permissionCallback!!.onDenied()
            }
            PermissionDialogHelper.permissionCallback = null
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            tag,
            ("onActivityResult: requestCode = $requestCode, resultCode = $resultCode, "
                    + "data = " + data + ", hasAutoLaunchApp = " + hasAutoLaunchApp + ", "
                    + "forLaunch = " + isForLaunch + ", launchPkgName = " + launchPkgName
                    + ", launchUid = " + launchUid)
        )
        // Returned from the unknown-sources settings. The install is attempted whether or not the
        // permission was granted, and the result is only reported.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val launchSuc =
                    application!!.packageManager.canRequestPackageInstalls()
                Log.d(tag, "onActivityResult: canRequestPackageInstalls = $launchSuc")
                BiReport.create().putKey("da_pkg", launchPkgName).putKey("da_uid", uid)
                    .putKey(
                        "da_launch_status",
                        if (launchSuc) "授予安装应用权限-成功" else "授予安装应用权限-失败"
                    )
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_request_permission_times", requestPermissionTimes)
                    .apply("da_launch_app")
                //请求安装应用弹窗
                installDialog?.dismiss()
                requestInstall(producer)
                // The flag is reset only when an APK was produced, so a later
                // checkAndRequestInstall does not skip the permission check.
                if (producer != null) {
                    // 设置标志，用于判断是否需要重新请求安装未知来源权限
                    waitingUnknownSources = false
                }
            }
        } else if (requestCode == 101) {
            // Return from the launched app (code 101). diffTime is measured from the moment the
            // launch started.
            val diffTime = Math.abs(System.currentTimeMillis() - launchStartTime)
            Log.d(
                tag,
                "onActivityResult: requestCode = 101, $resultCode, hasAutoLaunchApp = $hasAutoLaunchApp, diffTime = $diffTime"
            )
            // Ignores a cancellation within 300 ms. For example, a launch at 1000 ms and a cancel
            // at 1200 ms is dropped, hasActivityResult stays false, and the 10 s watchdog later
            // closes the screen.
            if (resultCode == Activity.RESULT_CANCELED && diffTime < 300) {
                Log.e(tag, "onActivityResult: 部分机型关联启动后，实际能启动成功但是立马会返回取消，过滤掉这种场景")
                return
            }
            hasActivityResult = true
            // The launch callback has already fired, so only launch mode finishes here; in other
            // cases setLaunchCallback and onStop handle closing.
            if (hasAutoLaunchApp) {
                if (isForLaunch) {
                    Log.d(tag, "onActivityResult: finish")
                    activity.finish()
                }
                return
            }
            // -1 is Activity.RESULT_OK. Any other code shows the failure toast and hides the
            // loading dialog.
            if (resultCode != -1) {
                Toast.makeText(
                    activity,
                    "启动微信分身失败，请点击\"打开\"",
                    Toast.LENGTH_SHORT
                ).show()
                LaunchLoadingDialog.getInstance().setLaunching(false).dismissDialog()
            }
            //和独立引擎交互
            BiReport.create().putKey("da_pkg", launchPkgName).putKey("da_uid", launchUid)
                .putKey(
                    "da_launch_status",
                    if (resultCode == -1) "和独立引擎交互_打开" else "和独立引擎交互_取消"
                )
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
            Log.d(tag, "onActivityResult: finish")
            // Every result that gets this far closes the screen.
            activity.finish()
        }
    }

    /**
     * 安装流程
     *
     * @param producer
     */
    private fun requestInstall(producer: Producer?) {
        // Starts the system installer for the produced APK. It requires a producer whose
        // targetFile exists, and otherwise it only logs.
        Log.d(tag, "requestInstall: $producer")
        if (producer != null && producer.targetFile != null && producer.targetFile.exists()) {
            // Registered before the install so the added/replaced broadcast for the target package
            // can report success and auto-launch it.
            ReportReceiver.setPackageChangeListener { context, action, packageName ->
                if ((TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED")
                            || TextUtils.equals(action, "android.intent.action.PACKAGE_REPLACED"))
                ) {
                    Log.d(
                        tag, "requestInstall: setPackageChange=" + context
                                + ", " + packageName + ", " + producer.targetPackageName
                                + ", " + producer.sourcePackageName + ", resumeStatus=" + resumed
                    )
                    if (TextUtils.equals(packageName, producer.targetPackageName)) {
                        val launchIntent = context.packageManager
                            .getLaunchIntentForPackage(producer.targetPackageName)
                        Log.d(tag, "requestInstall: launchIntentForPackage=$launchIntent")
                        if (launchIntent != null) {
                            //添加分身成功
                            BiReport.create().putKey("da_pkg", producer.sourcePackageName).putKey("da_uid", uid)
                                .putKey("da_launch_status", "添加分身成功")
                                .putKey("da_launch_position", "主界面ICON")
                                .putKey("da_app_type", "独立分身")
                                .putKey(
                                    "da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed()
                                )
                                .putKey("da_install_times", installTimes)
                                .apply("da_launch_app")
                            // Auto-launch happens here only for a new mirror while the screen is
                            // resumed. Otherwise onResume's check decides.
                            if (!replaceMode) {
                                if (resumed) {
                                    autoLaunchApp(launchIntent, activity, producer.sourcePackageName!!, uid)
                                }
                            }
                            // Removed only after the target package shows up with a launch intent;
                            // other packages leave it in place.
                            ReportReceiver.setPackageChangeListener(null)
                        }
                    }
                }
            }
            // Reported as 1/0. Below Android O it is always 1.
            val canRequestPackageInstalls = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (application!!.packageManager.canRequestPackageInstalls()) 1 else 0
            } else {
                1
            }
            BiReport.create().putKey("da_pkg", producer.sourcePackageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "分身发起安装")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_install_times", ++installTimes)
                .putKey("da_request_permission_times", requestPermissionTimes)
                .putKey("da_has_install_permission", canRequestPackageInstalls)
                .apply("da_launch_app")

            ApkInstaller.install(AppContextHolder.getApplication(), producer.targetFile)
            // Set after the installer is started so onResume can tell this resume apart from the
            // earlier ones.
            installStartTime = System.currentTimeMillis()
            installPending = true
        } else {
            // Nothing is installed and no state changes on this path.
            Log.d(tag, "requestInstall: producer is null or target is null-" + producer?.targetFile?.exists())
        }
    }

    /**
     * gif弹窗
     *
     * @param dialogType 弹窗类型-安装或者是继续安装
     * @param pkg        包名
     * @param uid        分身uid
     * @param rightRunnable  点击确认后的方法
     */
    private fun showInstallGuideDialog(context: Context, dialogType: Int,
        pkg: String?,
        uid: Int,
        rightRunnable: Runnable) {
        // 创建对话框
        val dialog = DialogFactory.create(context, R.layout.ak)
        // Uses the context's page name when it is a DialogNameProvider, and the UI_NAME constant
        // otherwise.
        val activityName: String = if (context is DialogNameProvider) {
            context.getPageName()
        } else {
            UI_NAME
        }
        val dialogName =
            if (dialogType == 1) "$activityName-继续安装提醒GIF弹窗" else "$activityName-应用安装权限提醒GIF弹窗"
        // The counter is bumped and then captured, so every click and exposure report for this
        // showing carries the same value. For example, the third "continue install" dialog reports
        // 3.
        val dialogTimes: Int = if (dialogType == 1) {
            continueDialogTimes++
            continueDialogTimes
        } else {
            installPermissionDialogTimes++
            installPermissionDialogTimes
        }

        // 找到对话框中的控件
        val ivGif = dialog.findViewById<ImageView>(R.id.iv_gif)
        // The dialog layout must contain these views, or !! throws.
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)!!
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)!!
        val btnLeft = dialog.findViewById<TextView>(R.id.btn_left)!!
        // Cancel only reports and dismisses; no install or settings step follows.
        btnLeft.setOnClickListener { v ->
            BiReport.create().putKey("da_activity", activityName)
                .putKey("da_dialog", dialogName).putKey("da_view", "$dialogName-取消")
                .putKey("da_pkg", pkg).putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")
            dialog.dismiss()
        }
        val btnRight = dialog.findViewById<TextView>(R.id.btn_right)!!
        // Locale.ROOT keeps the lowercase manufacturer name independent of the device language.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        Log.d(tag, "showGifForInstallDialog: dialogType=$dialogType，Build.MANUFACTURER=$manufacturer")
        // Type 0 explains the missing install permission and type 1 asks to continue the install.
        // Any other value keeps the layout's default texts and no image is loaded.
        when (dialogType) {
            0 -> {
                //缺少应用安装权限提示
                GlideHolder.with(context).load("https://assets.example/app_img/224/1741686261495987.gif")
                    .into(ivGif)
                tvTitle.text = context.getString(R.string.install_permission_title)
                tvContent.text = context.getString(R.string.install_permission_desc)
                btnRight.text = context.getString(R.string.to_open_permission_install)
            }
            1 -> {
                //继续安装提示
                tvTitle.text = context.getString(R.string.continue_install_title)
                tvContent.text = context.getString(R.string.continue_install_desc)
                btnRight.text = context.getString(R.string.continue_install)
                // True only when iconResId is that drawable, which handleIntent sets for isWeChat
                // targets without a custom icon.
                val justWechat = iconResId == R.drawable.com_tencent_mm
                // Picks the guide animation by manufacturer: four named manufacturers have their
                // own pair, and every other device uses the else pair. Inside each pair the first
                // entry is used only when isWeChat and justWechat both hold.
                val packageUrl: String? = when (Build.MANUFACTURER.lowercase(Locale.ROOT)) {
                    "huawei" -> if (isWeChat && justWechat) {
                        "https://assets.example/app_img/231/1741833011467599.gif"
                    } else {
                        "https://assets.example/app_img/226/1741832876281413.gif"
                    }

                    "xiaomi" -> if (isWeChat && justWechat) {
                        "https://assets.example/app_img/234/1741833050377130.gif"
                    } else {
                        "https://assets.example/app_img/229/1741832954604927.gif"
                    }

                    "oppo" -> if (isWeChat && justWechat) {
                        "https://assets.example/app_img/232/1741833027215738.gif"
                    } else {
                        "https://assets.example/app_img/227/1741832910937858.gif"
                    }

                    "vivo" -> if (isWeChat && justWechat) {
                        "https://assets.example/app_img/233/1741833035922418.gif"
                    } else {
                        "https://assets.example/app_img/228/1741832930469898.gif"
                    }

                    else -> if (isWeChat && justWechat) {
                        "https://assets.example/app_img/230/1741832991835168.gif"
                    } else {
                        "https://assets.example/app_img/225/1741832855531765.gif"
                    }
                }
                GlideHolder.with(context).load(packageUrl).into(ivGif)
            }
        }

        // 设置确认按钮的点击事件
        btnRight.setOnClickListener {
            // Dismisses before running the action, so the dialog is gone when settings or the
            // installer opens.
            dialog.dismiss()
            BiReport.create().putKey("da_activity", activityName)
                .putKey("da_dialog", dialogName)
                .putKey("da_view", "$dialogName-" + btnRight.text)
                .putKey("da_pkg", pkg).putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")
            //发起权限设置，或者继续安装
            rightRunnable.run()
        }

        // 设置对话框的属性
        dialog.setCanceledOnTouchOutside(false)
        // Only reports Back-key presses. Returning false leaves the normal Back handling, so the
        // dialog still closes.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { di: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.create().putKey("da_activity", activityName)
                    .putKey("da_dialog", dialogName)
                    .putKey("da_view", "$dialogName-Back键")
                    .putKey("da_uid", uid).putKey("da_pkg", pkg)
                    .putKey("da_request_dialog_times", dialogTimes)
                    .apply("da_click")
            }
            false
        })

        // 显示对话框
        DialogUtil.show(dialog)

        //弹窗打点
        BiReport.create().putKey("da_activity", activityName)
            .putKey("da_dialog", dialogName).putKey("da_pkg", pkg)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTimes)
            .apply("da_dialog_exposure")
    }

    /**
     * 根据包名判断是否安装
     *
     * @param pkg
     * @return
     */
    private fun findInstalledPackage(pkg: String): PackageInfo? {
        // A null result is treated as "not installed" by onResume.
        return PackageUtil.getPackageInfo(AppContextHolder.getApplication(), pkg, true)
    }

    /**
     * 设置自动启动Launch标志
     */
    private fun setLaunchCallback() {
        // Invoked through the MirrorHelper callback registered in handleIntent. It blocks further
        // auto-launches, and in launch mode it closes the screen 100 ms later.
        Log.d(tag, "onCreate: setMirrorLaunchCallBack forLaunch = $isForLaunch")
        hasAutoLaunchApp = true
        if (isForLaunch) {
            // Posted on handler, so onDestroy cancels it if the activity is already going away.
            handler.postDelayed({
                LaunchLoadingDialog.getInstance().setLaunching(false).dismissDialog()
                Log.d(tag, "onCreate: setMirrorLaunchCallBack finish")
                activity.finish()
            }, 100)
        }
    }

    /**
     * 自动跳转功能，同时监听跳转包名
     *
     * @param launchIntent
     * @param pkg
     */
    fun autoLaunchApp(
        launchIntent: Intent?,
        context: Activity,
        pkg: String,
        uid: Int,
    ) {
        // Launches the mirror at most once per instance. It requires a launch intent and a
        // package, and no earlier launch or launch callback.
        Log.d(
            tag, ("autoLaunchApp: " + launchIntent + ", " + pkg + ", " + uid + ", "
                    + hasAutoLaunchApp)
        )
        //避免自动跳转两次
        if (launchIntent != null && !TextUtils.isEmpty(pkg) && !autoLaunched && !hasAutoLaunchApp) {
            // The loading flow is started through AloneManager before the intent itself is sent
            // with request code 101.
            AloneManager.launchApp(context, pkg, uid, 2, launchIntent)
            autoLaunched = true
            launchPkgName = pkg
            launchUid = uid
            //当前界面的启动运行
            if (!isForLaunch) {
                // The start report is sent only when launching after production, not in launch
                // mode.
                BiReport.create().putKey("da_pkg", pkg).putKey("da_uid", uid)
                    .putKey("da_launch_status", "开始启动应用").putKey("da_launch_position", "主界面ICON")
                    .putKey(
                        "da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed()
                    )
                    .putKey("da_install_times", installTimes).putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
            }
            try {
                //和独立引擎交互
                BiReport.create().putKey("da_pkg", pkg).putKey("da_uid", uid)
                    .putKey("da_launch_status", "和独立引擎交互").putKey("da_launch_position", "主界面ICON")
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_install_times", installTimes)
                    .putKey("da_app_type", "独立分身").apply("da_launch_app")
                // Timestamp taken just before starting, for the 300 ms cancel filter in
                // onActivityResult.
                launchStartTime = System.currentTimeMillis()
                context.startActivityForResult(launchIntent, 101)
                // Watchdog: if no accepted 101 result arrives within 10 s, it hides the loading
                // dialog and closes the screen.
                handler.postDelayed({
                    Log.d(tag, "autoLaunchApp: post delay 10s hasOnActivityResult = $hasActivityResult")
                    if (!hasActivityResult) {
                        Log.d(tag, "autoLaunchApp: finish")
                        LaunchLoadingDialog.getInstance().setLaunching(false).dismissDialog()
                        context.finish()
                    }
                }, (10 * 1000).toLong())
            } catch (e: Exception) {
                // autoLaunched stays true after a failure, so no later path retries the launch.
                Log.e(tag, "autoLaunchApp: has exception = " + e.message)
                e.printStackTrace()
            }
        } else {
            // Also reached on any repeat call, which is how a second launch is prevented.
            Log.e(tag, "autoLaunchApp: error params")
        }
    }

    fun onDestroy() {
        // Drops the launch callback and all pending delayed finishes so nothing acts on a finished
        // activity.
        MirrorHelper.setLaunchCallback(null)
        handler.removeCallbacksAndMessages(null)
        Log.d(tag, "onDestroy: ")
    }

    fun onStop() {
        Log.d(tag, "onStop: hasAutoLaunchApp = $hasAutoLaunchApp")
        // Once the launched app has taken over, leaving the foreground closes this screen.
        if (hasAutoLaunchApp) {
            activity.finish()
        }
    }

    companion object {
        /**
         * Fallback page name for dialog reports when the context gives none.
         */
        private val UI_NAME = "\u5236\u4f5c\u5206\u8eab\u754c\u9762"

        /**
         * Confirm action of the install guide dialog. It installs when the permission is held and
         * otherwise counts a request and opens the settings.
         */
        private fun onInstallGuideResult(canInstall: Boolean, core: MirrorProducerCore) {
            if (canInstall) {
                core.requestInstall(core.producer)
            } else {
                core.requestPermissionTimes++
                core.openUnknownSourcesSettings()
            }
        }

        /**
         * Runs on a background thread. It prepares the icon, builds the APK through the package's
         * Producer, then returns to the UI thread to start installing.
         */
        private fun produceApk(core: MirrorProducerCore) {
            Log.d(core.tag, "produceApk: fake = " + core.isFake + ", m = " + core.isWeChat)
            // Icons are generated only for non-fake, non-isWeChat targets that have no cached
            // file.
            if (!core.isFake) {
                if (!core.isWeChat && core.iconFile == null) {
                    //生成图标
                    try {
                        // Blocks until GlideHolder produces a File for the target's icon, with a
                        // fallback drawable on load error. Any failure is reported and production
                        // stops.
                        core.iconFile = GlideHolder.with(AppContextHolder.getApplication())
                            .asFile()
                            .load(core.packageInfo)
                            .error(R.drawable.com_tencent_mm)
                            .submit()
                            .get() as File
                    } catch (e: Throwable) {
                        Log.d(core.tag, "produceApk: icon exception = " + e.message)
                        reportProduceFailure(core, e)
                        return
                    }
                }
            }
            Log.d(core.tag, "produceApk: icon = " + core.iconFile)
            val pm = AppContextHolder.getApplication().packageManager
            val label = GameUtil.loadLabel(core.packageInfo!!.applicationInfo, pm)
            // The Producer is picked by the target package name. If none is returned, produce is
            // skipped through ?. and producer stays null.
            core.producer = ProducerManager.getInstance().getProducer(core.packageInfo!!.packageName)
            val msgorder = core.uid
            try {
                // Default title is label + suffix + number, where the number is uid+1 for positive
                // uids and "1" otherwise. For example, uid 0 gives "…1" and uid 3 gives "…4".
                val title: String? = if (TextUtils.isEmpty(core.customTitle)) {
                    label + core.activity.getString(R.string.app_independent) + (if (msgorder > 0) msgorder + 1 else "1")
                } else {
                    core.customTitle
                }

                //角标
                val cornerRes = if (core.noIcon) 0 else R.drawable.hn
                core.producer?.produce(
                    core.iconFile,
                    core.iconResId, cornerRes,
                    title, label, msgorder, core.abiName, core.hasObb
                )
                //制作分身成功
                BiReport.create().putKey("da_pkg", core.packageName2).putKey(
                    "da_uid",
                    core.appUid
                )
                    .putKey("da_launch_status", "制作分身成功").putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身").apply("da_launch_app")
                // UI work must happen on the main thread. The install button is shown before the
                // install flow starts.
                ThreadUtil.runOnUiThread(object : Runnable {
                    override fun run() {
                        core.activity.showInstallButton()
                        core.checkAndRequestInstall()
                    }
                })
            } catch (e: Throwable) {
                // Any failure during title building, production or reporting ends in the failure
                // report, and no install is attempted.
                Log.d(core.tag, "performExecute: has exception = " + e.message)
                reportProduceFailure(core, e)
            }
        }

        /**
         * Reports a failed production with the exception message, then prints the stack trace.
         */
        private fun reportProduceFailure(core: MirrorProducerCore, e: Throwable) {
            //添加独立分身失败-生成分身异常
            BiReport.create().putKey("da_pkg", core.packageName2).putKey(
                "da_uid",
                core.appUid
            )
                .putKey("da_launch_status", "添加独立分身失败-生成分身异常")
                .putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "独立分身")
                .putKey("da_exception_detial", e.message).apply("da_launch_app")
            e.printStackTrace()
        }
    }
}
