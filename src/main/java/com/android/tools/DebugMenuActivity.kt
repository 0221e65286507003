package com.android.tools

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.android.app.permission.PermissionActivity
import com.android.app.permission.PermissionChecker
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.AppSettingsIntents
import com.galtenor.kxqp.util.InputDialogHelper
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.BaseActivity
import com.elnovan.wxdk.settings.CommonDialog
import com.elnovan.wxdk.settings.StoragePermissionHelper
import com.elnovan.wxdk.settings.ToastUtil
import java.util.Arrays

/**
 * Debug screen offering zip, delete and shell-command dialogs, and asking for storage access on
 * open so their output can be written to shared storage.
 */
class DebugMenuActivity : BaseActivity() {

    companion object {
        private const val TAG = "DebugMenuActivity"
    }

    var context: Context? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.k)
        initViews()
        requestStoragePermission()
    }

    /**
     * Chooses between the all-files-access flow and the runtime storage permission; below API 23,
     * or when the target SDK is below 23, nothing is asked because storage is granted at install.
     */
    private fun requestStoragePermission() {
        val context = this

        if (PermissionChecker.isAllFilesAccessRequired(context)) {
            // This check only exists from API 30, so it must stay inside the all-files branch.
            if (!Environment.isExternalStorageManager()) {
                showStoragePermissionDialog(context)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (applicationContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                if (!AppContextHolder.checkPermission(context, false)) {
                    showStoragePermissionDialog(context)
                }
            }
        }
    }

    private fun initViews() {
        val activity = this

        // 返回按钮
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackClicked(activity, it)
        }

        // 压缩文件
        findViewById<View>(R.id.tv_zip).setOnClickListener {
            onZipClicked(activity, it)
        }

        // 删除文件或目录
        findViewById<View>(R.id.tv_rm).setOnClickListener {
            onRemoveClicked(activity, it)
        }

        // 执行Shell命令
        findViewById<View>(R.id.tv_shell).setOnClickListener {
            onShellClicked(activity, it)
        }

        // 可用存储空间
        findViewById<TextView>(R.id.tv_available_storage)
                .text = "可用存储空间：" + DualaidApkInfoUser.getAvailableStorage()
    }

    private fun onBackClicked(activity: DebugMenuActivity, view: View) {
        activity.finish()
    }

    private fun onZipClicked(activity: DebugMenuActivity, view: View) {
        InputDialogHelper.instance.showCompressDialog(activity)
    }

    private fun onRemoveClicked(activity: DebugMenuActivity, view: View) {
        InputDialogHelper.instance.showDeleteDialog(activity)
    }

    private fun onShellClicked(activity: DebugMenuActivity, view: View) {
        InputDialogHelper.instance.showCommandDialog(activity)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionsStr = Arrays.toString(permissions)
        val grantResultsStr = Arrays.toString(grantResults)
        Log.d(TAG, "onRequestPermissionsResult: requestCode = $requestCode, permissions = $permissionsStr, grantResults = $grantResultsStr")
        // Request code 1 matches the one passed to StoragePermissionHelper.requestStorage in
        // PermissionDialogListener; keep both in step.
        if (requestCode == 1) {
            for ((index, currPermission) in permissions.withIndex()) {
                // Assumes grantResults is at least as long as permissions; a shorter array throws
                // here.
                val grantResult = grantResults[index]
                if (TextUtils.equals(currPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: 申请权限成功")
                        break
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult: 申请权限失败")
                        // When a rationale may still be shown, the user only declined this time,
                        // so the page closes with a toast; otherwise the request is blocked and
                        // only the system settings page can grant it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, currPermission)) {
                            ToastUtil.showToast(context, R.string.not_agree_permission)
                            finish()
                        } else {
                            // 跳到权限设置页面
                            val intent = AppSettingsIntents.appDetailsIntent(context?.packageName)
                            // If no settings intent is built, the activity stays open with storage
                            // still denied.
                            intent?.apply {
                                startActivity(intent)
                                finish()
                            }
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so the user must pick a button.
     */
    fun showStoragePermissionDialog(context: Context) {
        val isAllFilesAccess = PermissionChecker.isAllFilesAccessRequired(context)
        val title: String
        val msg: String
        if (isAllFilesAccess) {
            title = "允许访问所有文件"
            msg = "（Android 11及以上设备会请求）用于导出文件到SD卡上"
        } else {
            title = "授予存储权限"
            msg = "（Android 6.0及以上设备会请求）用于导出文件到SD卡上"
        }
        CommonDialog.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setLeftVisible(true)
                .setRightVisible(true)
                .setLeftText("取消")
                .setRightText("去开启")
                .setClickListener(PermissionDialogListener(isAllFilesAccess, context, this))
                .build(context).run {
                    setCancelable(false)
                    show()
                }
    }

    override fun getPageTitle() = "调试菜单"

    /**
     * Holds the activity so the all-files callback can close it on refusal; the dialog must not
     * outlive the activity.
     */
    class PermissionDialogListener(
            private val isAllFilesAccess: Boolean,
            private val context: Context,
            private val activity: DebugMenuActivity
    ) : CommonDialog.DialogClickListener {
        override fun onClickLeft(dialog: Dialog) {
            dialog.dismiss()
        }

        /**
         * Dismisses before starting the request so the dialog is not left over the permission
         * screen.
         */
        override fun onClickRight(dialog: Dialog) {
            dialog.dismiss()
            if (isAllFilesAccess) {
                PermissionActivity.requestManageStorage(context) { result ->
                    Log.d(TAG, "startSelfForExternalStorageManager: result = $result")
                    if (!result) {
                        ToastUtil.showToast(context, R.string.not_agree_permission)
                        activity.finish()
                    }
                }
            } else {
                StoragePermissionHelper.requestStorage(
                        context,
                        1,
                        null
                )
            }
        }
    }
}
