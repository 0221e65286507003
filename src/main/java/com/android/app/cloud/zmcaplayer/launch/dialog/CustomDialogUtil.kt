/*
 * Builds the dialogs used to start a cloud session. createDialog inflates the form, fills in the
 * given address and mode, wires up the checkboxes, shows the dialog and returns it. Nothing is
 * reported until Close calls onCancel or Start calls onConfirm with the values read from the form.
 * In this code only Close dismisses the dialog, so after Start it stays open until the caller ends
 * it. createTransparentDialog separately builds a full-screen dialog with a transparent background
 * and does not show it.
 */
package com.android.app.cloud.zmcaplayer.launch.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.app.cloudPhone.server.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * 自定义对话框工具类
 */
object CustomDialogUtil {

    private const val TAG = "CustomDialogUtil"

    /**
     * 对话框回调
     */
    interface DialogCallback {
        /**
         * Called only from Start, and only once the IP list, if enabled and not blank, has parsed;
         * isVideoMode reflects only the plain video box and webRtc only the WebRTC box.
         */
        fun onConfirm(
            address: String,
            isVideoMode: Boolean,
            remoteNetProxyClose: Boolean,
            exit: Boolean,
            ipListMap: Map<String, Int?>?,
            launchPhone: Boolean,
            screenshot: Boolean,
            recordVideo: Boolean,
            webRtc: Boolean,
        )
        fun onCancel()
    }

    fun createDialog(context: Context, address: String, isVideoMode: Boolean, callback: DialogCallback) : Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_cloud_info, null)
        val builder = AlertDialog.Builder(context).setView(view).create()
        val etAddress = view.findViewById<TextInputEditText>(R.id.editTextAddress)!!
        // An empty address leaves the field as the layout inflated it.
        if (address.isNotEmpty()) {
            etAddress.setText(address)
        }
        val checkBoxVideo = view.findViewById<MaterialCheckBox>(R.id.checkBoxVideo)!!
        val checkBoxVideoWebRTC = view.findViewById<MaterialCheckBox>(R.id.checkBoxVideoWebRTC)!!
        val checkBoxCommand = view.findViewById<MaterialCheckBox>(R.id.checkBoxCommand)!!
        val cbRemoteNetProxyClose =
            view.findViewById<MaterialCheckBox>(R.id.checkBoxRemoteNetProxyClose)!!
        val cbExit = view.findViewById<MaterialCheckBox>(R.id.checkBoxExit)!!
        val textInputLayoutIpList =
            view.findViewById<TextInputLayout>(R.id.textInputLayoutIpList)!!
        val checkBoxIpListRule = view.findViewById<MaterialCheckBox>(R.id.checkBoxIpListRule)!!
        val checkBoxLaunchPhone = view.findViewById<MaterialCheckBox>(R.id.checkBoxLaunchPhone)!!
        val checkBoxScreenshot = view.findViewById<MaterialCheckBox>(R.id.checkBoxScreenshot)!!
        val checkBoxRecordVideo = view.findViewById<MaterialCheckBox>(R.id.checkBoxRecordVideo)!!
        val buttonClose = view.findViewById<MaterialButton>(R.id.buttonClose)!!
        val buttonStart = view.findViewById<MaterialButton>(R.id.buttonStart)!!

        // 初始化默认选中状态
        cbRemoteNetProxyClose.isChecked = false
        // One of video or command starts checked; WebRTC is not set here.
        if (isVideoMode) {
            checkBoxVideo.isChecked = true
        } else {
            checkBoxCommand.isChecked = true
        }
        // 模式选择逻辑
        checkBoxVideo.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checking any of the three mode boxes clears the other two, so at most one is
                // checked at a time. Unchecking a box checks none of the others, so all three can
                // end up clear, and Start then reports false for both isVideoMode and webRtc.
                checkBoxCommand.isChecked = false
                checkBoxVideoWebRTC.isChecked = false
            }
        }
        checkBoxVideoWebRTC.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxCommand.isChecked = false
                checkBoxVideo.isChecked = false
            }
        }
        checkBoxCommand.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxVideo.isChecked = false
                checkBoxVideoWebRTC.isChecked = false
            }
        }
        // 各复选框开关逻辑
        cbRemoteNetProxyClose.setOnCheckedChangeListener { _, isChecked ->
            cbRemoteNetProxyClose.isChecked = isChecked
        }
        checkBoxLaunchPhone.setOnCheckedChangeListener { _, isChecked ->
            checkBoxLaunchPhone.isChecked = isChecked
        }
        checkBoxScreenshot.setOnCheckedChangeListener { _, isChecked ->
            checkBoxScreenshot.isChecked = isChecked
        }
        checkBoxRecordVideo.setOnCheckedChangeListener { _, isChecked ->
            checkBoxRecordVideo.isChecked = isChecked
        }
        // IP列表开关逻辑
        checkBoxIpListRule.setOnCheckedChangeListener { _, isChecked ->
            checkBoxIpListRule.isChecked = isChecked
            // The IP list field is visible only while the rule box is checked, and Start reads its
            // text only in that case.
            textInputLayoutIpList.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // 关闭按钮逻辑
        buttonClose.setOnClickListener {
            callback.onCancel()
            builder.dismiss()
        }
        // 开始按钮逻辑
        buttonStart.setOnClickListener {
            // The address is passed on trimmed but otherwise as typed; an empty field gives an
            // empty string.
            val address = etAddress.text!!.trim().toString()
            val isVideoMode = checkBoxVideo.isChecked
            val enableIpListRule = checkBoxIpListRule.isChecked
            var ipListMap: MutableMap<String, Int?>? = null
            // ipListMap stays null both when the rule is off and when the field is blank, so the
            // callback cannot tell these two cases apart.
            if (enableIpListRule) {
                val ipList = textInputLayoutIpList.editText!!.text!!.trim().toString()
                if (!TextUtils.isEmpty(ipList)) {
                    try {
                        // The text must be a JSON object with integer values; for example {"a": 1,
                        // "b": 2} gives a to 1 and b to 2 in the order keys() returns them, while
                        // a value such as "x" makes getInt throw.
                        val json = JSONObject(ipList)
                        ipListMap = LinkedHashMap()
                        val keys = json.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            ipListMap[key] = json.getInt(key)
                        }
                        Log.d(TAG, "showCustomDialog: ipListMap = $ipListMap")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, "showCustomDialog: ", e)
                        // On any parse error the user sees a toast, onConfirm is skipped and the
                        // dialog stays open for correction.
                        Toast.makeText(context, "IP列表格式错误", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
            }
            // 使用回调传递结果
            callback.onConfirm(
                address,
                isVideoMode,
                cbRemoteNetProxyClose.isChecked,
                cbExit.isChecked,
                ipListMap,
                checkBoxLaunchPhone.isChecked,
                checkBoxScreenshot.isChecked,
                checkBoxRecordVideo.isChecked,
                checkBoxVideoWebRTC.isChecked
            )
        }
        // Because the dialog is not cancelable, back presses and outside touches do not close it;
        // only Close or the owner's key handling does.
        builder.setCancelable(false)
        builder.show()
        return builder
    }

    /**
     * 创建透明全屏对话框
     * @param context 上下文
     * @param layoutRes 布局资源ID
     * @return 配置好的Dialog实例
     */
    @JvmStatic
    fun createTransparentDialog(context: Context?, layoutRes: Int): Dialog {
        // context!! throws if null is passed in; the style and content view are applied before the
        // window is sized.
        val dialog = Dialog(context!!, R.style.theme_dialog_bg_transparent)
        dialog.setContentView(layoutRes)

        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // Match-parent width and height make the layout fill the screen, and the transparent
            // background shows what lies behind it.
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
        }

        return dialog
    }
}
