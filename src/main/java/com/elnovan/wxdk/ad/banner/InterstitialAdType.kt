/*
 * Specializes the parallel ad result manager for InterstitialAvd results, reporting the
 * interstitial label as its ad type.
 */
package com.elnovan.wxdk.ad.banner

import com.android.app.content.avds.InterstitialAvd
import com.android.app.content.avds.parallel2.ParallelAdResultManager

class InterstitialAdType : ParallelAdResultManager<InterstitialAvd>() {
    override fun getAdType(): String {
        return "<插屏>"
    }
}
