/*
 * Shows the cloud connection dialog in its own activity so that any Context can open it. launch
 * stores the caller's callback in a companion field and passes the address and mode as Intent
 * extras. onCreate reads the extras back, shows the dialog from CustomDialogUtil, passes the
 * confirm or cancel result to the stored callback and then finishes. A back key press, caught by
 * KeyListener, reports a cancel and finishes too. One callback is shared by every instance, so
 * each launch replaces the previous one.
 */
package com.android.app.cloud.zmcaplayer.launch

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.android.app.cloud.zmcaplayer.launch.dialog.CustomDialogUtil

class CloudTranslateActivity : AppCompatActivity() {

    companion object {

        /**
         * Stored statically because an Intent cannot carry this object; onCreate's dialog callback
         * and KeyListener read it later.
         */
        private var callback: CustomDialogUtil.DialogCallback? = null

        fun launch(
            context: Context,
            address: String,
            isVideoMode: Boolean,
            dialogCallback: CustomDialogUtil.DialogCallback
        ) {
            // 保存回调
            callback = dialogCallback

            // 启动Activity
            val intent = Intent(context, CloudTranslateActivity::class.java)
            intent.putExtra("address", address)
            intent.putExtra("isVideoMode", isVideoMode)
            // Starting from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, so it is added
            // in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = intent.getStringExtra("address")
        val isVideoMode = intent.getBooleanExtra("isVideoMode", false)
        Log.d(
            "CloudTranslateActivity",
            "onCreate: address = $address, isVideoMode = $isVideoMode",
        )
        // With no address, no dialog is created and onCreate returns without finishing the
        // activity.
        if (address == null) {
            return
        }
        val dialog = CustomDialogUtil.createDialog(this, address, isVideoMode, object : CustomDialogUtil.DialogCallback {
            override fun onConfirm(
                address: String,
                isVideoMode: Boolean,
                remoteNetProxyClose: Boolean,
                exit: Boolean,
                ipListMap: Map<String, Int?>?,
                launchPhone: Boolean,
                screenshot: Boolean,
                recordVideo: Boolean,
                webRtc: Boolean
            ) {
                Log.d(
                    "CloudTranslateActivity",
                    "onStart: address = $address, isVideoMode = $isVideoMode, remoteNetProxyClose = $remoteNetProxyClose",
                )
                callback?.onConfirm(address, isVideoMode, remoteNetProxyClose, exit, ipListMap, launchPhone, screenshot, recordVideo, webRtc)
                finish()
            }

            override fun onCancel() {
                callback?.onCancel()
                finish()
            }
        })

        // createDialog makes the dialog non-cancelable, so the back key reaches this listener
        // instead of closing the dialog.
        dialog.setOnKeyListener(KeyListener(dialog, this))
    }

    private class KeyListener(
        private val shownDialog: Dialog,
        private val activity: CloudTranslateActivity
    ) : DialogInterface.OnKeyListener {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            Log.d("CloudTranslateActivity", "onKey: keyCode = $keyCode")
            // onKey runs for both key down and key up; on key down the dialog is showing, so it is
            // dismissed and onCancel fires, and on key up isShowing is false, so onCancel is not
            // called again.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (shownDialog.isShowing) {
                    shownDialog.dismiss()
                    callback?.onCancel()
                }
                if (!activity.isFinishing) {
                    activity.finish()
                }
                return true
            }
            return false
        }

    }
}
