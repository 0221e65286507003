/*
 * Collects device, app-version and user identifiers into a key-value map and turns it into a
 * JSONObject. buildBaseParams gathers the common fields, buildParams adds two country codes on top
 * of them, and each JSON getter runs the matching map through toJson.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build

import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.elnovan.wxdk.settings.AppContextHolder

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * 设备信息 JSON 工具类。
 */
object DeviceInfoJson {
    @JvmStatic
    fun buildParams(context: Context): Map<String, Any?> {
        // The map from buildBaseParams is mutable, so the country codes are added in place, and
        // callers can still add entries before converting.
        val params = buildBaseParams(context)
        params["countryCode"] = AppInfoUtil.getCountryCode(context)
        params["localeCountryCode"] = AppInfoUtil.getLocaleCountryCode()
        return params
    }

    @JvmStatic
    fun getParamsJson(context: Context): JSONObject {
        return toJson(buildParams(context))
    }

    @JvmStatic
    fun getBaseParamsJson(context: Context): JSONObject {
        return toJson(buildBaseParams(context))
    }

    @JvmStatic
    fun buildBaseParams(context: Context): MutableMap<String, Any?> {
        // uid is null when the private userInfo preferences hold no uid entry; such nulls are then
        // dropped by toJson.
        return mutableMapOf<String, Any?>(
            "aid" to AppInfoUtil.getAid(context),
            "pkgName" to context.packageName,
            "manufacturer" to AppInfoUtil.getManufacturer(),
            "brand" to AppInfoUtil.getBrand(),
            "model" to AppInfoUtil.getModel(),
            "device" to AppInfoUtil.getDevice(),
            "screen" to AppInfoUtil.getScreen(context),
            "compVer" to DualaidApkInfoUser.getCurrentUseCompVersion(context),
            "mainVer" to DualaidApkInfoUser.getMainVersion(context),
            "otaVer" to DualaidApkInfoUser.getOTAVersion(context),
            "chid" to DualaidApkInfoUser.getApkMainCh(context),
            "subchid" to DualaidApkInfoUser.getApkSubCh(context),
            "apiLevel" to Build.VERSION.SDK_INT,
            "targetSdkVer" to DualaidApkInfoUser.getTargetSdkVersion(context),
            "vercode" to DualaidApkInfoUser.getApkVersion(context),
            "vername" to DualaidApkInfoUser.getApkVersionName(context),
            "abTestType" to AppContextHolder.getAbTestType(context),
            "uid" to context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null),
        )
    }

    /**
     * Each entry is put separately, so a JSONException loses only that key. org.json's put removes
     * a key whose value is null, so null params such as a missing uid do not appear in the result.
     */
    fun toJson(params: Map<String, Any?>): JSONObject {
        val jsonObject = JSONObject()
        for (key in params.keys) {
            try {
                jsonObject.put(key, params[key])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonObject
    }
}
