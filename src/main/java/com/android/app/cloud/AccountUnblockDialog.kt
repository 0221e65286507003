/*
 * Shows a full-screen white dialog for lifting an account restriction, with a back icon, a login
 * entry and a description rendered from HTML. Building the dialog and tapping login each send a
 * BiReport event under the same page name. A login tap also stores a flag through SpM, then calls
 * the listener given to setLoginListener, if any. The nested CustomURLSpan sends one custom link
 * scheme to its own handler and report.
 */
package com.android.app.cloud

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.example.bytedancebi.BiReport
import com.elnovan.wxdk.R
import com.elnovan.wxdk.common.SpM

class AccountUnblockDialog : DialogFragment() {

    private val pageName = "解除限制页"

    private var loginListener: LoginClickListener? = null

    interface LoginClickListener {
        fun onLoginClicked()
    }

    fun setLoginListener(listener: LoginClickListener) {
        loginListener = listener
    }


    /**
     * Sends the onCreate event every time this method builds a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

        // 使用BiReport打点
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_account_unblock, container, false)
        // The !! throws a NullPointerException at once if the layout lacks this id.
        val icon = view.findViewById<ImageView>(R.id.iv_icon)!!
        icon.setImageResource(R.drawable.ic_account_unblock)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 全屏并设置背景为白色
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.WHITE))
        }

        val backButton = view.findViewById<ImageView>(R.id.ic_back)!!
        val loginButton = view.findViewById<View>(R.id.rl_login_cloud)!!
        val descriptionText = view.findViewById<TextView>(R.id.descriptionText)!!

        // Back only dismisses the dialog; it sends no event and leaves the flag and the listener
        // untouched.
        backButton.setOnClickListener {
            dismiss()
        }

        // The steps run in order: report, then flag, then listener. With no listener set, the
        // report and the flag still happen.
        loginButton.setOnClickListener {
            BiReport.getInstance()
                .putKey("da_activity", pageName)
                .putKey("da_view", "$pageName-登录账号，进行解封")
                .apply("da_click")
            // 记录解封按钮已点击
            SpM.putBoolean(context, "cloud_phone", "unblock_account_click", true)
            // 执行登录逻辑
            loginListener?.onLoginClicked()
        }
        setDescriptionText(descriptionText)

    }

    override fun onStart() {
        super.onStart()
        // super.onStart() shows the dialog, so the full-screen size is applied again to the shown
        // window.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun setDescriptionText(view: TextView) {
        // Renders the HTML tags in this string resource as styled text; legacy mode separates
        // block elements with blank lines.
        val originalText = resources.getString(R.string.account_unblock_1)

        // 解析 HTML 并获取 Spanned
        val spanned = HtmlCompat.fromHtml(
            originalText,
            HtmlCompat.FROM_HTML_MODE_LEGACY // 旧版兼容
        )


        // 设置到 TextView
        view.text = spanned
    }

    class CustomURLSpan protected constructor() : URLSpan(null as String?) {

        override fun onClick(widget: View) {
            if ("custom://internal_test_pay_standard" == url) {
                onInternalTestClick(widget.context)

                BiReport.getInstance().putKey("da_activity", "解除限制页")
                    .putKey("da_view", "解除限制页-内测收费标准")
                    .apply("da_click")
            } else {
                super.onClick(widget)
            }
        }

        private fun onInternalTestClick(context: Context) {
        }
    }

}
