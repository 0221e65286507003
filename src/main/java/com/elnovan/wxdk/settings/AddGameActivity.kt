/*
 * Shows the add-game list screen. It hosts an AddGameFragment and a settings popup with three
 * on/off switches, stored as booleans in the "user_phone_info" preferences. Tapping a switch in
 * the popup flips the stored value, updates the fragment at once and raises a matching flag in the
 * companion object. These flags are shared by every instance: onResume re-reads each flagged
 * preference into the fragment, and onPause clears all three, so a change is reapplied once on the
 * next resume. onCreate must run first, because it creates the fragment that the popup listener
 * and onResume use.
 */
package com.elnovan.wxdk.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.DialogNameProvider
import com.galtenor.kxqp.ReportReceiver
import com.elnovan.wxdk.R
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.platforms.FindActivity

/**
 * 添加游戏列表
 */
class AddGameActivity : BaseActivity(), DialogNameProvider {

    /**
     * Assigned in onCreate before the fragment transaction; onResume and the settings button read
     * it, so neither may run before that assignment.
     */
    private lateinit var addGameFragment: AddGameFragment
    /**
     * Keeps the result of register so that onDestroy unregisters only when registration succeeded.
     */
    private var reportBound//是否绑定报告接收器
            = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        BiReport.launchFromOther = false
        BiReport.builder().putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_add_game)
        reportBound = ReportReceiver.getInstance().register(this)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        addGameFragment = AddGameFragment()
        findViewById<View>(R.id.ll_search).setOnClickListener {
            startActivity(
                Intent(
                    this@AddGameActivity,
                    FindActivity::class.java
                )
            )
        }
        // Passes the same fragment instance that is shown below, so switch taps change the visible
        // list immediately.
        findViewById<View>(R.id.ll_setting).setOnClickListener { view ->
            showSettingPopup(
                this@AddGameActivity,
                view,
                addGameFragment
            )
        }
        val transaction = supportFragmentManager.beginTransaction()
        // All four animation ids are 0, so the fragment appears with no enter, exit or pop
        // animation.
        transaction.setCustomAnimations(0, 0, 0, 0)
        // commitAllowingStateLoss does not throw if the state has already been saved, but in that
        // case the transaction may be lost.
        transaction.replace(R.id.fl_container, addGameFragment).commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Each block runs only when the popup changed that switch since the last pause. The
        // preferences default to true, so a key that was never written counts as on.
        if (batchAddEnabled) {
            addGameFragment.setBatchAddEnabled(
                SpM.getBooleanSpValue(
                    this,
                    "user_phone_info",
                    "batch_add_switch",
                    true
                )
            )
        }
        if (recentAppEnabled) {
            addGameFragment.refreshList(
                SpM.getBooleanSpValue(
                    this,
                    "user_phone_info",
                    "recent_app_switch",
                    true
                )
            )
        }
        if (letterGuideEnabled) {
            addGameFragment.setIndexVisible(
                SpM.getBooleanSpValue(
                    this,
                    "user_phone_info",
                    "letter_guide_switch",
                    true
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flags here means the next onResume skips the re-reads unless the popup sets
        // them again.
        batchAddEnabled = false
        recentAppEnabled = false
        letterGuideEnabled = false
    }

    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * finish comes first so that overridePendingTransition applies to this exit: no enter
     * animation, and zoom_out for the screen that leaves.
     */
    private fun closeActivity() {
        finish()
        overridePendingTransition(0, R.anim.zoom_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (reportBound) {
            ReportReceiver.getInstance().unregister(this)
        }
        // addedGames is reached through the class, not an instance, so its contents would outlive
        // this activity unless cleared here.
        AddGameFragment.addedGames.clear()
    }

    /**
     * Also sent as "da_activity" in the report made in onCreate.
     */
    override fun getPageTitle(): String {
        return "添加列表界面"
    }

    /**
     * Takes BaseActivity's implementation, naming that supertype explicitly with
     * super<BaseActivity>.
     */
    override fun getPageName(): String = super<BaseActivity>.getPageName()

    /**
     * Everything here is static, so flags set from any popup are seen by whichever AddGameActivity
     * resumes next.
     */
    companion object {

        //批量添加开关是否有改动标识
        private var batchAddEnabled = false

        //最近使用应用开关是否有改动标识
        private var recentAppEnabled = false

        //字母索引开关是否有改动标识
        private var letterGuideEnabled = false

        fun setBatchAddFlag(flag: Boolean) {
            batchAddEnabled = flag
        }

        fun setRecentAppFlag(flag: Boolean) {
            recentAppEnabled = flag
        }

        fun setLetterGuideFlag(flag: Boolean) {
            letterGuideEnabled = flag
        }


        // Builds the switch popup and shows it under targetView. Each switch follows the same
        // pattern: its first state comes from the stored preference, and a tap stores the opposite
        // value, restyles the label, raises the change flag and pushes the value into
        // addGameFragment.
        @JvmStatic
        fun showSettingPopup(context: Context, targetView: View, addGameFragment: AddGameFragment) {
            val popupWindow = PopupWindow(context)
            val popView = LayoutInflater.from(context).inflate(R.layout.popup_add_game_setting, null)
            val shape = GradientDrawable()
            shape.cornerRadius = DensityUtil.dp2px(context, 6f).toFloat()
            shape.setColor(Color.parseColor("#CC000000"))
            popView.background = shape

            //批量添加开关
            val batchSwitch =
                popView.findViewById<TextView>(R.id.tv_batch_switch)!!
            // The selected state drives both color and text: selected gives the blue color and
            // switch_open, otherwise the dim color and switch_close.
            batchSwitch.isSelected =
                readSwitch(context, "batch_add_switch")
            batchSwitch.setTextColor(
                Color.parseColor(if (batchSwitch.isSelected) "#2196F3" else "#66FFFFFF")
            )
            batchSwitch.text = batchSwitch.resources
                .getString(if (batchSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            batchSwitch.setOnClickListener {
                // The new state is the negation of the stored value, not of the view's selection,
                // so the preference stays the source of truth. For example, stored true gives
                // selected false, writes false and shows switch_close.
                batchSwitch.isSelected =
                    !readSwitch(context, "batch_add_switch")
                writeSwitch(context, "batch_add_switch", batchSwitch.isSelected)
                batchSwitch.text = batchSwitch.resources
                    .getString(if (batchSwitch.isSelected) R.string.switch_open else R.string.switch_close)
                batchSwitch.setTextColor(
                    Color.parseColor(if (batchSwitch.isSelected) "#2196F3" else "#66FFFFFF")
                )
                // Marks the change so that onResume re-reads this preference when the activity
                // comes back to the front.
                setBatchAddFlag(true)
                addGameFragment.setBatchAddEnabled(batchSwitch.isSelected)
            }

            //最近使用应用开关
            val recentAppSwitch =
                popView.findViewById<TextView>(R.id.tv_recent_app_switch)!!
            recentAppSwitch.isSelected =
                readSwitch(context, "recent_app_switch")
            recentAppSwitch.setTextColor(
                Color.parseColor(if (recentAppSwitch.isSelected) "#2196F3" else "#66FFFFFF")
            )
            recentAppSwitch.text = recentAppSwitch.resources
                .getString(if (recentAppSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            recentAppSwitch.setOnClickListener {
                recentAppSwitch.isSelected =
                    !readSwitch(context, "recent_app_switch")
                writeSwitch(context, "recent_app_switch", recentAppSwitch.isSelected)
                recentAppSwitch.text = recentAppSwitch.resources
                    .getString(if (recentAppSwitch.isSelected) R.string.switch_open else R.string.switch_close)
                recentAppSwitch.setTextColor(
                    Color.parseColor(if (recentAppSwitch.isSelected) "#2196F3" else "#66FFFFFF")
                )
                setRecentAppFlag(true)
                // For this switch the fragment gets the new value through refreshList.
                addGameFragment.refreshList(recentAppSwitch.isSelected)
            }

            //字母索引开关
            val letterSwitch =
                popView.findViewById<TextView>(R.id.tv_letter_guide_switch)!!
            letterSwitch.isSelected =
                readSwitch(context, "letter_guide_switch")
            // Same mapping as the other two switches, only written with the condition inverted.
            letterSwitch.setTextColor(
                Color.parseColor(if (!letterSwitch.isSelected) "#66FFFFFF" else "#2196F3")
            )
            letterSwitch.text = letterSwitch.resources
                .getString(if (!letterSwitch.isSelected) R.string.switch_close else R.string.switch_open)
            letterSwitch.setOnClickListener {
                letterSwitch.isSelected =
                    !readSwitch(context, "letter_guide_switch")
                Log.d("AddGameActivity", "LETTER showSettingPopView: isSelected = " + letterSwitch.isSelected)
                writeSwitch(context, "letter_guide_switch", letterSwitch.isSelected)
                letterSwitch.text = letterSwitch.resources
                    .getString(if (letterSwitch.isSelected) R.string.switch_open else R.string.switch_close)
                letterSwitch.setTextColor(
                    Color.parseColor(if (letterSwitch.isSelected) "#2196F3" else "#66FFFFFF")
                )
                setLetterGuideFlag(true)
                addGameFragment.setIndexVisible(letterSwitch.isSelected)
            }

            popupWindow.contentView = popView
            popupWindow.isFocusable = true
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.setBackgroundDrawable(null)
            try {
                // Measuring with UNSPECIFIED fills measuredWidth before the popup is shown, which
                // the x offset below needs; if measuring fails, the width stays 0.
                popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // showAsDropDown starts at the anchor's bottom-left corner. Moving left by the full
            // width and then right by 18dp leaves the popup's right edge 18dp past the anchor's
            // left edge. For example, width 300px at density 3 gives x = -300 + 54 = -246, with y
            // 4dp (12px) lower.
            popupWindow.showAsDropDown(
                targetView,
                -popView.measuredWidth + DensityUtil.dp2px(context, 18f),
                DensityUtil.dp2px(context, 4f)
            )
        }

        // A switch whose key was never written reads as true, which matches the defaults used in
        // onResume.
        private fun readSwitch(context: Context?, key: String?): Boolean {
            return SpM.getBooleanSpValue(context, "user_phone_info", key, true)
        }

        private fun writeSwitch(context: Context?, key: String?, value: Boolean) {
            SpM.setBooleanSpValue(context, "user_phone_info", key, value)
        }
    }
}
