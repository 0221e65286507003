/*
 * Gives callers the devtools API to compile and run against, but setters discard their arguments
 * and every query returns a constant false, so no panel, tracking or network effect follows.
 */
package com.bytedance.applog.devtools

/**
 * 调试工具的空实现，所有方法均不做任何处理。
 */
object AppLogDevTools {
    @JvmStatic
    fun setTrackEnabled(enable:Boolean) {
    }
    @JvmStatic
    fun showPanel() {
    }
    @JvmStatic
    fun closePanel() {
    }
    /**
     * Code that gates on tracking through this object never sees it enabled.
     */
    @JvmStatic
    fun isTrackEnabled():Boolean {
        return false
    }
    @JvmStatic
    fun setFloatingButtonVisible(visible: Boolean) {
    }
    @JvmStatic
    fun isFloatingButtonVisible(): Boolean {
        return false
    }
    @JvmStatic
    fun setFloatingButtonVisibleDefault(visibleDefault: Boolean) {
    }
    @JvmStatic
    fun setFloatingButtonEventVisible(visible:Boolean) {
    }
    @JvmStatic
    fun isFloatingButtonEventVisible(): Boolean {
        return false
    }

    @JvmStatic
    fun setFloatingButtonAlpha(alpha: Float) {
    }
    @JvmStatic
    fun setEnableDevtoolsDefault(enabled: Boolean) {
    }

    @JvmStatic
    fun setPresetEvents(events: Set<String>) {
    }

    @JvmStatic
    fun setPresetParams(params: Set<String>) {
    }

    @JvmStatic
    fun setCustomDomain(domain:String) {
    }

    /**
     * The key values passed here are neither stored nor forwarded.
     */
    @JvmStatic
    fun setOpenApiAuthKey(appId:String, ak: String, sk: String) {
    }
}
