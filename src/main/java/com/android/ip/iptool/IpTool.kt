package com.android.ip.iptool

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.util.CommonData
import org.json.JSONObject

/**
 * Asks the IP server, through the caller's requester, which public IPv4 address this device has.
 */
object IpTool {
    private const val TAG = "IpTool"

    /**
     * A null serverUrl means the app's own IP server. The answer is JSON with an "ip" field.
     */
    fun pullCityIp(context: Context, serverUrl: String?, requester: CityIpRequester) {
        val url = serverUrl ?: CommonData.URl_GET_IP
        requester.request(url, object : CityIpRequester.ResultCallback {
            override fun onSuccess(response: String?) {
                val ip = try {
                    JSONObject(response ?: "").optString("ip")
                } catch (e: Exception) {
                    Log.e(TAG, "pullCityIp: $e")
                    null
                }
                requester.onCityIP(ip)
            }

            override fun onFailed(info: String?) {
                Log.e(TAG, "pullCityIp onFailed: $info")
            }
        })
    }

    interface CityIpRequester {
        fun request(url: String, callBack: ResultCallback)
        fun onCityIP(cityIp: String?)

        interface ResultCallback {
            fun onSuccess(response: String?)
            fun onFailed(info: String?)
        }
    }
}
