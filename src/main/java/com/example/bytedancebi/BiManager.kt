/*
 * Holds process-wide analytics state on top of AppLog. init registers a DataObserver, which keeps
 * the latest ssid and device id, and an AbConfigProvider, which answers AdConfigChecker queries.
 * Header params and profile properties go straight to AppLog. Events are routed through BiReport
 * so they pass its consent and enrichment steps. AB config arrivals fan out to registered Runnable
 * listeners, which receive no payload and must read values themselves.
 */
package com.example.bytedancebi

import android.app.Application
import android.content.Context
import com.android.config.AdConfigChecker
import com.android.nuser.NUserHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.elnovan.wxdk.settings.RomAdapterUtil
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object BiManager {
    private var application: Application? = null
    private var config: BiConfig? = null
    private var ssid: String? = null
    private var deviceId: String? = null
    /**
     * A CopyOnWriteArrayList lets listeners be added from any thread while biAbConfig iterates.
     * Each listener runs on whatever thread calls biAbConfig.
     */
    private val abConfigListeners = CopyOnWriteArrayList<Runnable>()

    @JvmStatic
    fun init(app: Application, cfg: BiConfig) {
        // Only the first call takes effect. Later calls keep the first application and config, so
        // the observer and the callback are registered once.
        if (hasInit()) return
        application = app
        config = cfg
        AppLog.addDataObserver(DataObserver())
        AdConfigChecker.setCallback(AbConfigProvider())
    }

    fun hasInit() = application != null

    fun biDeviceInfo(ssid: String?, did: String?, iid: String?) {
        // Both fields are overwritten on every call, null included, so the last observer callback
        // decides what getSsid and getDeviceId return.
        this.ssid = ssid
        this.deviceId = did
    }

    /**
     * Listeners run in registration order, so one that throws stops the ones after it.
     */
    fun biAbConfig(abConfig: JSONObject) = abConfigListeners.forEach { it.run() }

    fun addAbConfigListener(listener: Runnable) = abConfigListeners.add(listener)

    /**
     * Keys and values are turned into strings, so a null value becomes the text "null". With no
     * provider set in BiReport, this returns an empty map.
     */
    fun getCommonParams(): Map<String, String> =
        BiReport.getCommonParams()?.entries?.associate { "${it.key}" to "${it.value}" } ?: emptyMap()

    /**
     * Returns the appId from the config given to init, or null before init.
     */
    fun getBi2AppId(context: Context, mainCh: Int, subCh: Int) = config?.appId

    @JvmStatic
    fun getSsid() = ssid

    @JvmStatic
    fun getDeviceId() = deviceId

    /**
     * The params are copied into a HashMap before AppLog receives them. setPublicParam and the
     * named setters below each send a one-entry map.
     */
    fun setPublicParams(params: Map<String, Any?>) = AppLog.setHeaderInfo(HashMap(params))

    fun setPublicParam(key: String, value: Any?) = setPublicParams(mapOf(key to value))

    fun setBiParam(key: String, value: String) = setPublicParam(key, value)

    fun setBiParamExtra(key: String, value: String) = setProperty(key, value)

    /**
     * Unlike the public params above, this sets a user profile property through AppLog.profileSet.
     */
    fun setProperty(key: String, value: Any?) = AppLog.profileSet(JSONObject().put(key, value))

    fun setPurchasedVip(value: String) = setPublicParam("da_purchased_vip", value)

    fun setMembershipOrder(value: String) = setPublicParam("da_membership_order", value)

    fun setPrivateBrowseLimited(limited: Boolean) = setPublicParam("da_private_browse_limited", limited)

    fun setUqid(uqid: String?) = setPublicParam("uqid", uqid)

    /**
     * Does nothing before init, because application is still null. After init, it pushes the
     * current NUser id to AppLog as the unique user id.
     */
    fun onNUserIdChanged() = application?.let { AppLog.setUserUniqueID(NUserHelper.getNUserId(it)) }

    fun reportEvent(event: String, value: Any?) = track(event, value)

    /**
     * Wraps the value as a one-key object named after the event. For example, track("da_x", 5)
     * sends {"da_x":5} under event da_x, subject to BiReport.apply's consent check and enrichment.
     */
    fun track(event: String, value: Any?) = BiReport.createFromJson(JSONObject().put(event, value).toString()).apply(event)


    /**
     * Only the id callbacks and the AB config callback change state; the remote-config and vids
     * callbacks only log.
     */
    class DataObserver : IDataObserver {
        override fun onIdLoaded(localDid: String, localIid: String, localSsid: String) {
            LogUtil.d("BiManager-bi",
                "addDataObserver onIdLoaded: did=$localDid, iid=$localIid, ssid=$localSsid")
            BiManager.biDeviceInfo(localSsid, localDid, localIid)
        }

        override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
            LogUtil.d("BiManager-bi",
                        "addDataObserver onRemoteIdGet: changed=$changed, " +
                    "oldDid=$oldDid, newDid=$newDid, oldIid=$oldIid, " +
                    "newIid=$newIid, oldSsid=$oldSsid, newSsid=$newSsid")
            BiManager.biDeviceInfo(newSsid, newDid, newIid)
        }

        override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
            LogUtil.d("BiManager-bi",
                "addDataObserver onRemoteConfigGet: changed=$changed, config=$config")
        }

        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
            LogUtil.d("BiManager-bi", "onRemoteAbConfigGet: changed = $changed")
            BiManager.biAbConfig(abConfig)
        }

        override fun onAbVidsChange(vids: String, extVids: String) {
            LogUtil.d("BiManager-bi",
                "addDataObserveronAbVidsChange: vids=$vids, extVids=$extVids")
        }

    }

    class AbConfigProvider : AdConfigChecker.Callback {

        override fun getCommonParams(): Map<String, String> {
            return BiManager.getCommonParams()
        }

        /**
         * 按编号返回对应的环境判断结果，未知编号返回 false
         */
        override fun checkFeature(key: Int): Boolean {
            // Each listed key defers to one RomAdapterUtil check, evaluated at call time with
            // nothing cached.
            return when (key) {
                10-> RomAdapterUtil.isJudgeFileExist()
                16-> RomAdapterUtil.isWmr()
                17-> RomAdapterUtil.isRom()
                18-> RomAdapterUtil.isHonor()
                20-> RomAdapterUtil.isOtherState()
                22-> RomAdapterUtil.isWifiForWapExist()
                25-> RomAdapterUtil.isNoSwitchStat()
                31-> RomAdapterUtil.isNoPrivacyDialog()
                32-> RomAdapterUtil.isDefinedConfigFile()
                else -> false
            }
        }

        override fun getAbConfig(key: String): String {
            // The result goes through toString, so a missing key yields the supplied default
            // rather than null.
            val str = AppLog.getAbConfig(key, "").toString()
            LogUtil.d("BiManager-bi",
                "getABConfig: ${str}, $key")
            return str
        }
    }

}
