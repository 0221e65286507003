/*
 * Screen for message-notification settings. onCreate logs a UI analytics event, inflates the
 * layout, stores a preference flag marking that the page has been opened, and wires the click
 * handlers. onClick routes to back, the notice center, the system notification settings or the
 * settings tutorial. A red dot is driven by a counter under
 * "guide_message_red_point_message_setting". onResume hides the dot once the counter reaches 2,
 * and each tutorial tap raises it while it is below 2. Both red-dot paths act only when
 * AdConfigChecker.isEnabled().
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.AppSettingsIntents
import com.android.app.util.resource.ResourceUtil as ResourceUtil2
import com.elnovan.wxdk.R
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.settings.BaseActivity
import com.elnovan.wxdk.settings.NoticeCenterActivity
import com.elnovan.wxdk.ad.banner.NotificationSettingsUtil

/**
 * 消息设置页面
 *
 */
class MessageSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned first thing in onCreate. Any read before that throws, because the property is
     * lateinit.
     */
    private lateinit var mContext: Context

    /**
     * The view is looked up by resource name at runtime, so it is kept nullable and updated with
     * ?., which skips the update when it is absent.
     */
    private var redPointView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // da_activity takes its value from the getPageTitle override at the bottom of the class.
        BiReport.create().putKey("da_activity", pageTitle).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        setContentView(R.layout.q)
        // The flag is written as true on every creation, not only the first one.
        SpM.putBoolean(mContext, "app_info", "message_setting_once", true)
        initViews()
    }

    private fun initViews() {
        val mBack = findViewById<View>(R.id.iv_back)
        mBack.setOnClickListener(this)
        val noticeCenterLayout = findViewById<View>(R.id.rl_notice_center)
        noticeCenterLayout.setOnClickListener(this)
        val messageSettingLayout = findViewById<View>(R.id.rl_system_message_setting)
        messageSettingLayout.setOnClickListener(this)
        val messageSettingLayoutCourse = findViewById<View>(R.id.rl_message_setting_course)
        // The tutorial row is hidden below Android O but keeps its click listener.
        messageSettingLayoutCourse.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.GONE
        messageSettingLayoutCourse.setOnClickListener(this)
        val notificationSettingTitle = findViewById<TextView>(R.id.item_setting_title)
        var tips = getString(R.string.when_app_is_close)
        // The app name replaces the format placeholder in the tip string.
        tips = String.format(tips, getString(com.qq.e.R.string.app_name))
        notificationSettingTitle.text = tips

        redPointView = findViewById(ResourceUtil2.getId(mContext, "iv_message_red_point"))
    }

    override fun onResume() {
        super.onResume()
        if (AdConfigChecker.isEnabled()) {
            val count = SpM.getInt(mContext, "user_phone_info", "guide_message_red_point_message_setting", 0)
            // A count of 0 or 1 shows the dot, and 2 or more hides it. When the check is disabled,
            // the view keeps its layout visibility.
            redPointView?.visibility = if (count >= 2) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back ->                 //返回
                finish()
            R.id.rl_notice_center ->                 //跳转到公告中心
            {
                val intent = Intent(mContext, NoticeCenterActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.rl_system_message_setting ->                 //系统消息设置
            {
                // The manufacturer match ignores case. Matching devices get a dedicated settings
                // intent, and all others use the generic helper.
                if (Build.MANUFACTURER.equals("Huawei", ignoreCase = true)) {
                    startActivity(AppSettingsIntents.huaweiNotificationIntent(packageName))
                } else {
                    NotificationSettingsUtil.openNotificationSettings(mContext)
                }
            }

            R.id.rl_message_setting_course ->                 //消息设置教程
            {
                // The counter is read again on each tap and only grows while below 2, so it stops
                // at 2. The dot is hidden at once without waiting for onResume, and the tutorial
                // opens either way.
                val count2 = SpM.getInt(mContext, "user_phone_info", "guide_message_red_point_message_setting", 0)
                if (AdConfigChecker.isEnabled() && count2 < 2) {
                    SpM.putInt(mContext, "user_phone_info", "guide_message_red_point_message_setting", count2 + 1)
                    redPointView?.visibility = View.GONE
                }
                NotificationSettingsUtil.openSettingCourse(mContext)
            }

            else -> {}
        }
    }

    /**
     * This title also feeds the analytics event sent in onCreate.
     */
    override fun getPageTitle(): String {
        return "消息通知设置"
    }
}
