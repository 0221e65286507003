/*
 * Fills two TextViews with membership expiry text chosen by the vip level. Level 4 shows a regular
 * end time and an optional ad-free end time, each tagged with a due label. Other levels above 1
 * show whichever of the ad-free and regular end times applies, and a trial membership can override
 * the regular one. Levels of 1 or less show a purchase prompt. Every call first resets mTvTime to
 * visible and mTvNoAdTime to gone, so each call decides what is shown from scratch.
 */
package com.elnovan.wxdk.pay.alipay

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.elnovan.wxdk.R
import com.elnovan.wxdk.common.SpM

class VipTimeDisplay private constructor() {
    
    companion object {
        /**
         * Created on first access; lazy's default synchronized mode means every caller shares this
         * one instance.
         */
        val instance: VipTimeDisplay by lazy { VipTimeDisplay() }
    }

    /**
     * A view that a branch never touches keeps the reset state; for example, with vip 2 and no end
     * times, mTvTime stays visible with whatever text it already had.
     */
    fun dealVipTimeShow(activity: Context, vip: Int, endTime: String, ad_end_time: String, mTvTime: TextView, mTvNoAdTime: TextView){
        Log.d("PayMoreUtil", "dealVipTimeShow: activity = $activity vip = $vip, endTime = $endTime, ad_end_time = $ad_end_time")
        mTvTime.visibility = View.VISIBLE
        mTvNoAdTime.visibility = View.GONE
        if (vip == 4) {
            val endTimeTag = activity.getString(R.string.has_due_time)
            if (!TextUtils.isEmpty(endTime)) {
                val tagEnd = activity.getString(R.string.vip_pay_close_title)
                val endTimeStr = PU.formatEndTime(endTime)
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = Html.fromHtml("$tagEnd <font color='#3B84D8'>$endTimeStr</font> <font color='#FF0000'>$endTimeTag</font>")
            } else {
                mTvTime.visibility = View.GONE
            }
            // The literal string "null", in any case, counts as empty, so a serialized null hides
            // the ad-free line.
            if (!TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, true)) {
                mTvNoAdTime.visibility = View.VISIBLE
                val endTimeNoAd = activity.getString(R.string.no_ad_vip_end_time)
                mTvNoAdTime.text = Html.fromHtml("$endTimeNoAd <font color='#3B84D8'>${PU.formatEndTime(ad_end_time)}</font> <font color='#FF0000'>$endTimeTag</font>")
            } else {
                mTvNoAdTime.visibility = View.GONE
            }
            // Runs last so that, for trial users, the trial end time replaces the text just
            // written to mTvTime.
            changeFreeTrialStatus(activity, mTvTime)
        } else if (vip > 1) {
            Log.d("PayMoreUtil", "endTime = $endTime")
            val isNoAdTime = !TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, true)
            val hasTime = !(TextUtils.isEmpty(endTime) || "null".equals(endTime, true))
            //免费试用VIP逻辑
            val checkFreePay = PU.isTrialVip(activity)
            // The ad-free line wins when there is no regular end time or when its end is later;
            // both strings are compared as numbers, e.g. ad 200 against end 100 shows the ad-free
            // line.
            if (isNoAdTime && (!hasTime || ad_end_time.toLong() > endTime.toLong())) {
                val endTimeNoAd = activity.getString(R.string.no_ad_vip_end_time)
                mTvNoAdTime.text = Html.fromHtml("$endTimeNoAd <font color='#3B84D8'>${PU.formatEndTime(ad_end_time)}</font>")
                mTvNoAdTime.visibility = View.VISIBLE
                // The main line is hidden only for non-trial users who either have no regular end
                // time or are at level 5.
                if (((!hasTime && !checkFreePay) || vip == 5) && !checkFreePay) {
                    mTvTime.visibility = View.GONE
                }
            }
            // The main line is written for levels 2 and 3 that have an end time, or for any trial
            // user; non-trial users at level 5 or above never reach this.
            if ((hasTime && vip < 4) || checkFreePay) {
                var resId: Int
                var realTime = endTime
                if (checkFreePay) {
                    val longEndTime = (if (hasTime) realTime else "0").toLong()
                    val trialEndTime = SpM.getLong(activity, "alipay", "trial_endTime", 0L)
                    // Shows the later of the regular end (0 when missing) and the stored trial
                    // end; a tie picks the trial title, e.g. end 500 and trial 800 show 800 with
                    // the trial title.
                    val maxEndTime = maxOf(longEndTime, trialEndTime)
                    resId = if (maxEndTime == trialEndTime) R.string.try_use_endtime_title else R.string.vip_pay_close_title
                    realTime = maxEndTime.toString()
                } else {
                    resId = R.string.vip_pay_close_title
                }
                val endTimeStr = PU.formatEndTime(realTime)
                val tagEnd = activity.getString(resId)
                mTvTime.text = Html.fromHtml("$tagEnd <font color='#3B84D8'>$endTimeStr</font>")
            }
        } else {
            // Levels 1 or below get the purchase prompt, which the trial check may then replace.
            mTvTime.setText(R.string.pay_adv)
            changeFreeTrialStatus(activity, mTvTime)
        }
    }

    fun changeFreeTrialStatus(context: Context, mTvTime: TextView){
        val checkFreePay = PU.isTrialVip(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        // Non-trial users keep whatever text the caller set; a trial end that was never stored
        // reads as 0.
        if (checkFreePay) {
            val endTime = SpM.getLong(context, "alipay", "trial_endTime", 0L)
            val endTimeStr = PU.formatEndTime(endTime.toString())
            val tagEnd = context.getString(R.string.try_use_endtime_title)
            mTvTime.text = Html.fromHtml("$tagEnd <font color='#3B84D8'>$endTimeStr</font>")
        }
    }
}
