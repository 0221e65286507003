/*
 * Supplies a lazily created shared SplashLoadManager built on SplashLoadManager2, with its own log
 * tag set in init. destroy runs the parent teardown and then clears the shared reference, so the
 * next getInstance or reportLoadStart call builds a fresh manager.
 */
package com.android.app.content.avds.splash

import android.util.Log

class SplashLoadManager private constructor() : SplashLoadManager2() {
    companion object {
        private var currentInstance: SplashLoadManager? = null

        private val STATUS_START = 1
        private val STATUS_LOADING = 2
        private val STATUS_LOADED = 3

        /**
         * Returns 3, the loaded status value.
         */
        fun getLoadedStatus(): Int = STATUS_LOADED

        /** The shared manager whose load started at launch, to show its splash. */
        @JvmStatic
        fun reportLoadStart(): SplashLoadManager? = getInstance()

        @JvmStatic
        fun getInstance(): SplashLoadManager? {
            if (currentInstance == null) {
                synchronized(SplashLoadManager::class.java) {
                    if (currentInstance == null) {
                        currentInstance = SplashLoadManager()
                    }
                }
            }
            return currentInstance
        }
    }

    init {
        setLogTag("SplashLoadManagerT")
        Log.d(getLogTag(), "init: $this")
    }

    override fun destroy() {
        super.destroy()
        currentInstance = null
    }
}
