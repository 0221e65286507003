/*
 * Gives one lazily created splash report through getInstance. It reuses the base report flow
 * unchanged and only sets its own log tag in init, so its log lines are distinguishable.
 */
package com.android.app.content.avds.test

/**
 * 广告请求上报.
 */
class SplashAdTestReport private constructor() : AdTestReportBase() {

    init {
        tag = "SplashAdTestReport"
    }

    companion object {
        private var instance: SplashAdTestReport? = null

        @JvmStatic
        fun getInstance(): SplashAdTestReport? {
            if (instance == null) {
                synchronized(SplashAdTestReport::class.java) {
                    if (instance == null) {
                        instance = SplashAdTestReport()
                    }
                }
            }
            return instance
        }
    }
}
