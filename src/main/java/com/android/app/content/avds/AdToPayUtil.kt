/*
 * Builds styled pieces for a pay or no-ad button: a white outline arrow, a background taken from
 * server colors and an endless pulse animation. It also tracks clicks on an ad whose config sends
 * the user to a membership page. The methods do not share state and can be called in any order.
 */
package com.android.app.content.avds

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.galtenor.kxqp.model.ToNoAdBtnBean
import com.elnovan.wxdk.ad.banner.TriangleDrawable
import com.elnovan.wxdk.track.ActionTracker
import com.elnovan.wxdk.settings.DensityUtil
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object AdToPayUtil {
    /**
     * Draws the arrow with a round-capped stroke 1.67 dp wide, converted to pixels for this
     * context, so the triangle appears as an outline and not a filled shape.
     */
    @JvmStatic
    fun getWhiteArrowDrawable(context : Context) : TriangleDrawable {
        val triangleDrawable = TriangleDrawable(Color.WHITE, Gravity.END)
        val paint = triangleDrawable.paint
        if (paint != null) {
            paint.style = Paint.Style.STROKE
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = DensityUtil.dpToPx(context, 1.67f).toFloat()
        }
        return triangleDrawable
    }

    /**
     * With both btnColor and btnColorEnd set, the fill is a left-to-right linear gradient; with
     * only btnColor it is a solid color; with neither, no fill is set. Color.parseColor throws
     * IllegalArgumentException on an unparsable color string.
     */
    @JvmStatic
    fun getBtnServerDrawable(btnBean : ToNoAdBtnBean, cornerValue : Float, shape : Int) : GradientDrawable {
        val bgDrawable = GradientDrawable()
        bgDrawable.shape = shape
        bgDrawable.cornerRadius = cornerValue
        if (!TextUtils.isEmpty(btnBean.btnColor) && !TextUtils.isEmpty(btnBean.btnColorEnd)) {
            bgDrawable.colors = intArrayOf(Color.parseColor(btnBean.btnColor), Color.parseColor(btnBean.btnColorEnd))
            bgDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            bgDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        } else if (!TextUtils.isEmpty(btnBean.btnColor)) {
            bgDrawable.setColor(Color.parseColor(btnBean.btnColor))
        }
        return bgDrawable
    }

    /**
     * Runs through post so the animator starts on the view's message queue. Each 1000 ms cycle
     * scales both axes from 1.0 to 1.2 and back. Both animators repeat forever, and nothing here
     * cancels them.
     */
    @JvmStatic
    fun scaleAnimation(btnAdToPay : View) {
        btnAdToPay.post {
            val scaleX = ObjectAnimator.ofFloat(btnAdToPay, "scaleX", 1.0F, 1.2F,1.0F)
            val scaleY = ObjectAnimator.ofFloat(btnAdToPay, "scaleY", 1.0F, 1.2F, 1.0F)
            val animatorSet = AnimatorSet()
            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleY.repeatCount = ObjectAnimator.INFINITE
            animatorSet.play(scaleX).with(scaleY)
            animatorSet.duration = 1000
            animatorSet.start()
        }
    }

    /**
     * Does nothing unless the map holds own_page_ad_config. A value that is not a String, or is
     * not valid JSON, fails the cast or the parse and is caught by the catch below. The order and
     * jump fields are added as tracker parameters, together with the position, type and "plat_id"
     * key.
     */
    fun ownPageAdClick(context : Context, map : Map<String, Any?>, adPosition : Int, adType : Int) {
        map["own_page_ad_config"]?.let {
            try {
                val own_page_ad_config = JSONObject(it as String)
                val order_ty: Int = own_page_ad_config.optInt("order_ty")
                val ty: Int = own_page_ad_config.optInt("ty")
                val jumpStyle = own_page_ad_config.optString("jump_style")

                val adId = map["adId"].toString()
                val adPlat = map["adPlat"].toString()

                ActionTracker.getInstance(context).run {
                    addParam("check_order", order_ty.toString())
                    addParam("check_order_ty", ty.toString())
                    addParam("ad_position", adPosition)
                    addParam("ad_type", adType)
                    addParam("ad_plat_id", "${adPlat}_${adId}")

                    // Picks the tracked event from the jump target. Two targets share "vipMember",
                    // and an unknown target adds the parameters but tracks no event.
                    when (jumpStyle) {
                        "com.galtenor.kxqp.pay.ali.PayMoreCountsActivity" -> {
                            track("vipMember2")
                        }
                        "com.yyong.mirror.personal.pay.VipActivity" -> {
                            track("vipMember")
                        }
                        "com.galtenor.kxqp.pay.ali.NewPayVipActivity" -> {
                            track("vipMember")
                        }
                        "com.bfire.da.nui.module.member.ui.BuyMemberActivity" -> {
                            track("vipMember3")
                        }
                        else -> {

                        }
                    }
                }
            } catch (ex : Exception) {
                ex.printStackTrace()
            }

        }
    }
}
