/*
 * Gives one lazily created interstitial report through getInstance. It reuses the base report flow
 * unchanged and only sets its own log tag in init, so its log lines are distinguishable.
 */
package com.android.app.content.avds.test

/**
 * 广告请求上报.
 */
class InsertAdTestReport private constructor() : AdTestReportBase() {

    init {
        tag = "InsertAdTestReport"
    }

    companion object {
        private var instance: InsertAdTestReport? = null

        @JvmStatic
        fun getInstance(): InsertAdTestReport? {
            if (instance == null) {
                synchronized(InsertAdTestReport::class.java) {
                    if (instance == null) {
                        instance = InsertAdTestReport()
                    }
                }
            }
            return instance
        }
    }
}
