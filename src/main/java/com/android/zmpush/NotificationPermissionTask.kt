package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.bytedancebi.BiManager
import com.mibelor.permissions.core.PermissionRequest
import com.galtenor.kxqp.util.ThreadUtil

object NotificationPermissionTask : LifecycleEventObserver {

    private const val TAG = "NotificationPermissionTask"

    /**
     * Guards against adding the same lifecycle observer twice.
     */
    private var initialized = false
    /**
     * -1 matches neither 0 nor 1, so the first resume always reports and posts the state.
     */
    private var lastPermissionState = -1
    private var application: Application? = null

    @JvmField
    val permissionLiveData = MutableLiveData<Boolean>()

    /**
     * Off the main thread, registration is moved to ThreadUtil.runOnUiThread; on the main thread
     * it registers at once.
     */
    fun init(app: Application) {
        application = app
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadUtil.runOnUiThread { checkPermissionAsync() }
        } else {
            register()
        }
    }

    private fun checkPermissionAsync() {
        register()
    }

    private fun register() {
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }

    /**
     * Only ON_RESUME is handled, so a permission changed in settings is noticed when the app
     * returns to the foreground.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                ThreadUtil.execute {
                    checkPermissionState(this)
                }
            }
            else -> {
                // ignore other state
            }
        }
    }

    private fun checkPermissionState(task: NotificationPermissionTask) {
        val app = application ?: return

        // 通知权限
        val notificationGrantedState = if (
                PermissionRequest.hasPermissions(app, "android.permission.NOTIFICATION_SERVICE")) {
            1
        } else {
            0
        }

        // Reports and posts only on change, so repeated resumes with the same state send nothing.
        if (lastPermissionState != notificationGrantedState) {
            lastPermissionState = notificationGrantedState

            val noticeOpen = (notificationGrantedState == 1)
            val noticeOpenText = if (noticeOpen) "是" else "否"
            BiManager.reportEvent("da_is_notice_permissions", noticeOpenText)
            BiManager.setProperty("da_is_notice_permissions", noticeOpenText)

            // 上报打开/关闭事件
            BiManager.setProperty("is_user_open_notice", if (noticeOpen) "打开" else "关闭")

            // postValue is used because this runs on a worker thread from ThreadUtil.execute.
            permissionLiveData.postValue(noticeOpen)
        }
    }
}
