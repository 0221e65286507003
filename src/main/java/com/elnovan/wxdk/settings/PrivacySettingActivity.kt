/*
 * Shows the privacy settings screen: rows that open WebViewActivity with a chosen URL, a
 * permission list, and two personal-info entries that require a login and a bound phone number.
 * The personalised-recommendation switch is wired and stored under
 * "app_info"/"privacy_setting_status", although initView hides its row. onCreate stores the
 * activity in context, builds the views and then sends statistics. Every row click goes through
 * onClick, which branches on the view id. For most links the URL depends on RomChecker.isMainApp;
 * for the privacy policy link it depends on channel IDs.
 */
package com.elnovan.wxdk.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.ReportSender
import com.elnovan.wxdk.common.SpM

/**
 * 隐私设置界面
 */
class PrivacySettingActivity : BasePageActivity(), View.OnClickListener {

    /**
     * Set to this in onCreate. Later code reads it as the activity and even casts it back, so it
     * must not be used before onCreate runs.
     */
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_privacy_setting)
        initView()
        // Reports the page with status 122000 and type 1; the switch listener reuses the same
        // status with types 2 and 3.
        StatisticBeanBuilder.create().begin().setStatus(122000)
                .setType(1).build().uploadImmediate(
                context
        )
        BiReport.builder().putKey("da_activity", pageTitle)
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
    }

    private fun initView() {
        val imageViewBack = findViewById<ImageView>(R.id.ib_back)
        val textViewTitle = findViewById<TextView>(R.id.title)
        if (RomChecker.isDarkIconRom() || RomChecker.isDarkTitleRom() || RomChecker.isLightStatusBarRom()) {
            imageViewBack.setImageResource(R.drawable.button_back_normal_black)
            textViewTitle.setTextColor(resources.getColor(R.color.color_333333))

        }
        // The row is hidden, yet its switch below is still initialised and wired.
        findViewById<RelativeLayout>(R.id.personal_recommend_layout).visibility = View.GONE
        val recommendSwitch: Switch = findViewById<Switch>(R.id.personal_recommend_switch)
        // Defaults to on when the preference was never written.
        val isOpen = SpM.getBooleanSpValue(context, "app_info", "privacy_setting_status", true)
        recommendSwitch.isChecked = isOpen
        // The listener is attached only after isChecked is set, so loading the saved state does
        // not fire it. Only a change by the user shows the toast, reports and saves.
        recommendSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            Log.d(TAG, "onCheckedChanged: isChecked=" + isChecked)
            showGuideToast(context as PrivacySettingActivity, if (isChecked) R.string.has_open else R.string.has_closed)
            // Type 2 is sent when switching on and type 3 when switching off.
            val TYPE = if (isChecked) 2 else 3
            StatisticBeanBuilder.create().begin().setStatus(122000)
                    .setType(TYPE).build().uploadImmediate(context)
            SpM.setBooleanSpValue(context, "app_info", "privacy_setting_status", isChecked);
            // The report calls run on a worker thread, started only after the preference write
            // above.
            ThreadUtil.execute(Runnable {
                ReportSender.getInstance().addBiData(context)
                ReportSender.getInstance().updateRecommendSwitch(1);
            })
        })
        findViewById<View>(R.id.ib_back).setOnClickListener(this)
        findViewById<View>(R.id.close_personal_tips)
        findViewById<View>(R.id.privacy_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.privacy_summary_layout).setOnClickListener(this)
        findViewById<View>(R.id.third_party_item_layout).setOnClickListener(this)

        val permissionItemLayout = findViewById<View>(R.id.permission_item_layout)
        permissionItemLayout.setOnClickListener(this)
        permissionItemLayout.visibility = View.VISIBLE

        val deviceList = findViewById<View>(R.id.rl_device_permission_list)
        deviceList.setOnClickListener(this)
        val personInfoList = findViewById<View>(R.id.rl_persional_info_list)
        personInfoList.setOnClickListener(this)
        Log.d(TAG, "initView: ")

        val userInfoReview = findViewById<View>(R.id.rl_persional_info_review)
        userInfoReview.setOnClickListener(this)
        val userInfoDownLoad = findViewById<View>(R.id.rl_persional_info_download)
        userInfoDownLoad.setOnClickListener(this)
    }

    /**
     * Every clickable row registers this activity as its listener; the branch is chosen by view
     * id, and an id not listed here does nothing.
     */
    override fun onClick(v: View) {
        Log.d(TAG, "onClick: $v")
        when (v.id) {
            R.id.ib_back -> {
                finish()
            }

            R.id.permission_item_layout -> {
                val intent = Intent(context, PermissionListActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.privacy_item_layout -> {
                // 获取渠道ID
                var chid = DualaidApkInfoUser.getMainChId(context)
                // 获取17渠道的单独链接
                var privacyUrl = CommonData.PRIVACY_URL
                val privacy17Url = CommonData.PRIVACY_17_URL
                val intent = Intent(context, WebViewActivity::class.java)
                // The alternative privacy URL is used for main channel 17060, or for channel 17022
                // only when its sub-channel is 21. For example, channel 17022 with sub-channel 5
                // gets PRIVACY_URL.
                val clickUrl = if (17060 == chid ||
                    (17022 == chid && (DualaidApkInfoUser.getSubChId(context) == 21))
                ) {
                    CommonData.PRIVACY_17_URL
                } else {
                    privacyUrl
                }
                // WebViewActivity gets the URL under "click_url". The two privacy pages also pass
                // from = "privacy", while openUrlByRegion sets only the URL.
                intent.putExtra("click_url", clickUrl)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.privacy_summary_layout -> {
                val intent = Intent(context, WebViewActivity::class.java)
                // RomChecker.isMainApp picks the main summary page; otherwise the MAJIA variant is
                // opened.
                val clickUrl = if (RomChecker.isMainApp()
                ) CommonData.PRIVACY_SUMMARY_URL else CommonData.PRIVACY_SUMMARY_MAJIA_URL
                intent.putExtra("click_url", clickUrl)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.third_party_item_layout -> {
                val sdkDescriptionUrl = CommonData.SDK_DESCRIPTION_URL
                val sdkDescriptionUrlMajia = CommonData.MJB_SDK_DESCRIPTION_URL
                openUrlByRegion(sdkDescriptionUrl, sdkDescriptionUrlMajia)
            }

            R.id.rl_device_permission_list -> {
                val deviceListUrl = CommonData.DEVICE_PERMISSION_URL
                val deviceListUrlMajia = CommonData.MJB_DEVICE_PERMISSION_URL
                openUrlByRegion(deviceListUrl, deviceListUrlMajia)
            }

            R.id.rl_persional_info_list -> {
                val inCollectionUrl = CommonData.IN_COLLECTION_URL
                val inCollectionUrlMajia = CommonData.MJB_IN_COLLECTION_URL
                openUrlByRegion(inCollectionUrl, inCollectionUrlMajia)
            }

            // Review and download open the same UserInfoActivity and differ only in the title
            // string passed; both go through checkLoginThen first.
            R.id.rl_persional_info_review -> {
                context?.let {
                    checkLoginThen(it) {
                        val title = it.getString(R.string.persional_info_review)
                        UserInfoActivity.startActivity(it, title)
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    }
                }
            }

            R.id.rl_persional_info_download -> {
                context?.let {
                    checkLoginThen(it) {
                        val title = it.getString(R.string.persional_info_download)
                        UserInfoActivity.startActivity(it, title)
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    }
                }
            }
        }
    }

    /**
     * Runs function only for a usable login that has a stored phone number. A login without a
     * phone number goes to PhoneBindActivity, and no login goes to LoginActivity; each case shows
     * a toast, and function is not called.
     */
    private fun checkLoginThen(context: Context, function: () -> Unit) {
        val isLogin = SpAesStore.getInstance().isUserInfoUsable(context)
        Log.d(TAG, "checkUserInfoUsable: $isLogin")
        if (isLogin) {
            // Reads the phone number from the private USERINFO preferences through SpAesStore; an
            // empty or null value counts as no bound phone.
            val phoneNum = SpAesStore.getInstance().readString(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), CommonData.USER_PHONENUMBER);
            if (!TextUtils.isEmpty(phoneNum)) {
                function()  // 参数为空，调用外部逻辑
            } else {
                startActivity(Intent(context, PhoneBindActivity::class.java))
                ToastUtil.showToast(context, R.string.please_bound_phone_number)
            }
        } else {
            startActivity(Intent(context, LoginActivity::class.java))
            ToastUtil.showToast(context, R.string.login_tip)
        }

    }

    /**
     * The URL is chosen by RomChecker.isMainApp alone: true gives url, false gives majiaUrl. The
     * same slide animation follows as for the other pages.
     */
    private fun openUrlByRegion(url: String, majiaUrl: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        val clickUrl = if (RomChecker.isMainApp()) url else majiaUrl
        intent.putExtra("click_url", clickUrl)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }

    override fun onResume() {
        // Light window mode is set before super.onResume, so it is already in place when the
        // activity resumes.
        if (RomChecker.isLightStatusBarRom()) {
            setWindowLightMode(true)
        }
        super.onResume()
    }


    /**
     * Shows a short toast with a custom guide layout and hides the triangle pointer in that
     * layout. The toast is built from the application context, while the layout is inflated from
     * the given context.
     */
    fun showGuideToast(context: Context, stringResId: Int) {
        val toast = Toast.makeText(context.applicationContext, stringResId, Toast.LENGTH_SHORT)
        @SuppressLint("InflateParams") val contentView = LayoutInflater.from(context)
                .inflate(R.layout.toast_guide, null)
        val textView = contentView.findViewById<TextView>(R.id.guide_text)!!
        val triangleView = contentView.findViewById<View>(R.id.guide_triangle_view)!!
        triangleView.visibility = View.GONE
        textView.setText(stringResId)
        toast.view = contentView
        toast.show()
    }

    /**
     * Sent as "da_activity" in the report made in onCreate.
     */
    override fun getPageTitle(): String {
        return "隐私设置"
    }

    companion object {
        private const val TAG = "PrivacySettingActivity"
    }
}
