/*
 * Looks up the shake-banner views once, at construction, and exposes them as nullable properties
 * that only this class sets. The banner layout, shake image and shake tip come from the activity.
 * RomChecker flags decide whether the small shake image, action button and little-content view
 * come from rootView or from the activity. An exception during lookup is printed and swallowed, so
 * views not yet assigned stay null, and callers must null-check every property.
 */
package com.android.app.content.avds.banner

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.RomChecker

class BannerShakeViews(activity: Activity, rootView: View) {
    var shakeBannerLayout: RelativeLayout? = null
        private set
    var shakeImage: ImageView? = null
        private set
    var shakeTip: TextView? = null
        private set
    var smallShakeImage: ImageView? = null
        private set
    var advButton: TextView? = null
        private set
    var littleContent: View? = null
        private set

    init {
        try {
            shakeBannerLayout = activity.findViewById(R.id.banner_shake)
            shakeImage = activity.findViewById(R.id.banner_img_shake)
            shakeTip = activity.findViewById(com.kwad.sdk.R.id.shake_tip)
            // On these ROMs the small shake views are looked up inside rootView
            if (RomChecker.isRootLayoutRom() || RomChecker.isEmbeddedLayoutRom() || RomChecker.isInlineLayoutRom()) {
                smallShakeImage = rootView.findViewById(R.id.img_small_shake)
                advButton = rootView.findViewById(com.kwad.sdk.R.id.adv_but_bottom)
                littleContent = rootView.findViewById(R.id.rl_little_content)
            } else {
                smallShakeImage = activity.findViewById(R.id.img_small_shake)
                // Outside those ROM kinds, isBottomButtonRom still takes the bottom button from
                // rootView; otherwise a different button id is looked up in the activity.
                advButton = if (RomChecker.isBottomButtonRom()) {
                    rootView.findViewById(com.kwad.sdk.R.id.adv_but_bottom)
                } else {
                    activity.findViewById(com.kwad.sdk.R.id.adv_but)
                }
                littleContent = activity.findViewById(R.id.rl_little_content)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
