/*
 * Chooses and registers a vendor push provider for the device. register launches registerInternal
 * on the main dispatcher. registerInternal stops outside the main process and fills the
 * brand-keyed provider map once with five providers. Depending on PushType, it then picks a
 * notification provider, a pass-through provider or both, and stores them in primaryProvider and
 * secondaryProvider. The primary provider's brand is later read by localizeBrand and by the public
 * findNotificationProvider.
 */
package com.android.push

import android.content.Context
import android.util.Log
import com.android.push.core.ProcessUtils
import com.android.push.core.PushCallback
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.android.push.core.PushType.Both
import com.android.push.core.PushType.Notification
import com.android.push.core.PushType.PassThrough
import com.android.push.honor.HonorProvider
import com.android.push.huawei.HuaweiProvider
import com.android.push.mi.XiaomiProvider
import com.android.push.oppo.OppoProvider
import com.android.push.vivo.VivoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushRegistry {

    /**
     * Set only after a notification provider registers, in Notification or Both mode; it stays
     * null when no supported provider is found.
     */
    private var primaryProvider: PushProvider? = null
    /**
     * Pass-through provider; in Both mode it can be the same object as primaryProvider.
     */
    private var secondaryProvider: PushProvider? = null

    /**
     * Keyed by each provider's brand(); the first provider added for a brand keeps its slot.
     */
    private val providers = HashMap<String, PushProvider>()

    @JvmStatic
    fun setCallback(callback: PushCallback) = apply {
        PushSdk.setCallback(callback)
    }

    /**
     * 手动注册 Push 服务
     *
     * @param context 只能传入主进程的 ApplicationContext
     */
    @JvmStatic
    fun register(context: Context, type: PushType = Notification) {
        // Registration runs asynchronously on the main thread, so register returns before any
        // provider is chosen. No alias arguments are passed, so both default to the empty string.
        GlobalScope.launch(Dispatchers.Main) {
            registerInternal(context, type)
        }
    }

    /**
     * 注册 Push 服务
     *
     * 辅助厂商声明时需要区分品牌，存在多个品牌，可以通过指定 brand 来使用对应品牌的推送能力。
     *
     * @param alias 通知栏辅助厂商
     * @param passThroughAlias 透传辅助厂商
     */
    @JvmStatic
    private suspend fun registerInternal(
            context: Context,
            type: PushType = Notification,
            alias: String = "",
            passThroughAlias: String = ""
    ) {
        if (!ProcessUtils.isMainProcess(context)) {
            Log.e("ZMPush", "只允许在主进程初始化")
            return
        }
        registerDefaultProviders()
        if (type == Notification) {
            val provider = findNotificationProvider(context, alias)
            if (provider == null || !provider.isSupported(context)) {
                PushSdk.reportResult(context, PushInitData("不支持", null, null, "0"))
                // 回调当前设备不支持3方推送
                Log.e("ZMPush", "notification no support push sdk $type")
                return
            }
            provider.register(context, type)
            primaryProvider = provider
        } else if (type == PassThrough) {
            Log.e("ZMPush", "register: 只注册监听透传消息，是需要服务端控制消息下发的，请明确需求！！！")
            val provider = findPassThroughProvider(context, passThroughAlias)
            // Unlike the notification paths, a missing pass-through provider is only logged and
            // not reported through PushSdk.
            if (provider == null || !provider.isPassThroughSupported(context)) {
                Log.e("ZMPush", "passThrough no support push sdk $type")
                return
            }
            provider.register(context, type)
            secondaryProvider = provider
        } else if (type == Both) {
            val provider = findNotificationProvider(context, alias)
            if (provider == null || !provider.isSupported(context)) {
                PushSdk.reportResult(context, PushInitData("不支持", null, null, "0"))
                // 回调当前设备不支持3方推送
                Log.e("ZMPush", "notification no support push sdk $type")
                return
            }
            provider.register(context, type)
            primaryProvider = provider
            // If the notification provider also supports pass-through, it serves both roles and no
            // second register call is made.
            if (provider.isPassThroughSupported(context)) {
                secondaryProvider = provider
            } else {
                val provider2 = findPassThroughProvider(context, passThroughAlias)
                if (provider2 == null || !provider2.isPassThroughSupported(context)) {
                    Log.e("ZMPush", "passThrough no support push sdk $type")
                    // Returning here leaves primaryProvider set and secondaryProvider unchanged,
                    // and skips the final log.
                    return
                }
                provider2.register(context, type)
                Log.e("ZMPush", "register: 通知栏与透传使用的不是同一个推送平台，请注意重复接收通知栏消息问题。"
                        + "需要服务端过滤，避免两个平台同时推送通知栏消息。")
                secondaryProvider = provider2
            }
        }
        Log.e("ZMPush", "register: $primaryProvider-$secondaryProvider")
    }

    /**
     * 返回品牌的中文名称；未指定品牌时使用当前通知栏推送平台的品牌。
     */
    @JvmStatic
    fun localizeBrand(brand: String? = null): String? {
        var effectBrand = brand
        // For example, with no argument and a primary provider whose brand() is "huawei", the
        // result is "华为"; a brand not listed below, such as "oppo", is returned unchanged.
        if (effectBrand.isNullOrBlank()) {
            effectBrand = primaryProvider?.brand()
        }
        if (effectBrand.isNullOrBlank()) {
            // A null or blank brand is returned as is, so a call with no argument before any
            // registration returns null.
            return effectBrand
        }
        var localize = effectBrand
        when (effectBrand) {
            "xiaomi" -> localize = "小米"
            "huawei" -> localize = "华为"
            "honor" -> localize = "荣耀"
        }
        return localize
    }

    private fun registerDefaultProviders() {
        // The map is filled only on the first registration; later calls reuse the same provider
        // instances.
        if (!providers.isEmpty()) {
            return
        }
        addProvider(XiaomiProvider())
        addProvider(HuaweiProvider())
        addProvider(HonorProvider())
        addProvider(OppoProvider())
        addProvider(VivoProvider())
    }

    private fun addProvider(provider: PushProvider?) {
        if (provider == null) {
            Log.e("ZMPush", "addPlatformProvider: provider is null")
            return
        }
        val brand = provider.brand()
        // A duplicate brand is ignored, so the earlier provider stays registered.
        if (providers.containsKey(brand)) {
            return
        }
        providers[brand] = provider
    }

    /** Brand of the registered notification provider, null before registration. */
    @JvmStatic
    fun findNotificationProvider(): String? = primaryProvider?.brand()

    private fun findNotificationProvider(context: Context, alias: String): PushProvider? {
        // HashMap key order decides which provider wins when several are supported. The alias
        // brand is skipped during the scan and returned only as a fallback, even when it is absent
        // or unsupported; the caller checks both cases.
        for (key in providers.keys) {
            if (key == alias) {
                continue
            }
            if (providers[key]?.isSupported(context) == true) {
                return providers[key]
            }
        }
        return providers[alias]
    }

    private fun findPassThroughProvider(context: Context, alias: String): PushProvider? {
        // Same search as the notification lookup, but it tests isPassThroughSupported instead of
        // isSupported.
        for (key in providers.keys) {
            if (key == alias) {
                continue
            }
            if (providers[key]?.isPassThroughSupported(context) == true) {
                return providers[key]
            }
        }
        return providers[alias]
    }

}
