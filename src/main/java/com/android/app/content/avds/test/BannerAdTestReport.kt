/*
 * Gives one lazily created banner report through getInstance. It reuses the base report flow
 * unchanged and only sets its own log tag in init, so its log lines are distinguishable.
 */
package com.android.app.content.avds.test

/**
 * 广告请求上报.
 */
class BannerAdTestReport private constructor() : AdTestReportBase() {

    init {
        tag = "BannerAdTestReport"
    }


    companion object {
        private var instance: BannerAdTestReport? = null

        @JvmStatic
        fun getInstance(): BannerAdTestReport? {
            if (instance == null) {
                synchronized(BannerAdTestReport::class.java) {
                    if (instance == null) {
                        instance = BannerAdTestReport()
                    }
                }
            }
            return instance
        }
    }
}
