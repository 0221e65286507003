/*
 * Waits for a device ID from the AppLog observer callbacks, then reports device details to a
 * server again and again on a background coroutine. handleDeviceId first needs the
 * "statistics_uqid" preference, and waits for it with a preference listener if it is not stored
 * yet, before calling startReporting. Each round asks for a server timestamp until one is stored,
 * then posts the report, both as AES-encrypted JSON. The TTL that comes back schedules the next
 * round; a missing TTL hands control to a RetryOnActiveHelper, which calls handleDeviceId again.
 * serverTime, elapsedBase, ttl and the reporting flag are singleton state shared by all rounds.
 */
package com.android.app.gkwxdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import com.android.network.GankerApi
import com.android.network.RetryOnActiveHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.EncodeUtil
import com.galtenor.kxqp.util.RetrofitUtil
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.settings.SpAesStore as SpAesHelper
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object WxdkGanker: IDataObserver {
    private var application: Application? = null
    private var initialized: Boolean = false

    /**
     * Set and cleared inside IO-dispatcher coroutines, and read on the callback thread in
     * handleDeviceId; while it is true, new device IDs are ignored.
     */
    @Volatile
    private var reporting: Boolean = false
    /**
     * Last non-blank ID passed to handleDeviceId; the retry callback passes it back in.
     */
    private var deviceId: String? = null
    private var retryHelper: RetryOnActiveHelper? = null
    /**
     * Server timestamp from checkNeedReport, treated as milliseconds by currentServerTime; 0 means
     * none yet, so each round asks again and the device clock is used instead.
     */
    private var serverTime = 0L
    /**
     * elapsedRealtime when serverTime was stored, so that the time passed since then can be added
     * to it.
     */
    private var elapsedBase = 0L
    /**
     * TTL in milliseconds from the timestamp response, used when that response says no report is
     * needed now.
     */
    private var ttl: Long? = null
    private var prefListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    @JvmStatic
    fun init(app: Application) {
        // A second call does nothing, so the observer is only added once.
        if (initialized) return
        WxdkGanker.application = app
        AppLog.addDataObserver(this)
        initialized = true
    }

    private fun handleDeviceId(did: String?) {
        if (did.isNullOrBlank()) return
        // A round is already running or waiting for its next TTL.
        if (reporting) return

        deviceId = did
        val app = application ?: return
        val prefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val sid = if (prefs.contains("statistics_uqid")) {
            prefs.getString("statistics_uqid", "")
        } else {
            // 等待 statistics_uqid 写入后再开始上报
            if (prefListener == null) {
                // Created once and kept in a field; SharedPreferences holds listeners only weakly,
                // so this field keeps it alive.
                prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if (key == "statistics_uqid") {
                        // Unregistered before starting, so later writes of the key start no extra
                        // rounds.
                        prefs.unregisterOnSharedPreferenceChangeListener(prefListener)
                        startReporting(
                            app,
                            did,
                            prefs.getString("statistics_uqid", "")
                        )
                    }
                }
            }
            prefs.registerOnSharedPreferenceChangeListener(prefListener)
            return
        }
        startReporting(app, did, sid)
    }

    @JvmStatic
    private fun startReporting(context: Context, deviceId: String?, statisticsId: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!reporting) {
                reporting = true
                // The timestamp request is made only while serverTime is 0; once it is stored,
                // every later round reports at once.
                val needReport = if (serverTime == 0L) checkNeedReport(context, deviceId, statisticsId) else true
                val finalTTL = if (needReport) {
                    reportTtl(context, deviceId, statisticsId)
                } else {
                    ttl
                }
                // Null here means reportTtl failed or got a blank body, because a false needReport
                // implies ttl was already set.
                if (finalTTL == null) {
                    // 没有拿到 TTL，等应用重新活跃时再试
                    startRetry(context)
                    reporting = false
                } else {
                    stopRetry()
                    // 按 TTL 定时再次上报，TTL 无效时默认 30 分钟
                    withContext(Dispatchers.IO) {
                        // Example: a TTL of 600 seconds arrives as 600000 ms and waits 10 minutes;
                        // 0 or a negative value waits 1800000 ms.
                        delay(
                            if (finalTTL <= 0L) 1800000L else finalTTL
                        )
                        reporting = false
                        // reporting is cleared first so that the newly launched coroutine passes
                        // its own guard.
                        startReporting(context, deviceId, statisticsId)
                    }
                }
            }
        }
    }

    private suspend fun checkNeedReport(context: Context, deviceId: String?, statisticsId: String?): Boolean {
        return withContext(Dispatchers.IO) {
            BiReport.instance()
                .putKey("te-situation", "请求发起")
                .putKey("te-action", "timestamp")
                .apply("te_event")
            try {
                // false leaves the sign empty and skips key generation for this request.
                val body = buildRequestParam(context, deviceId, statisticsId, false).toRequestBody()
                val resp = RetrofitUtil.create(
                    GankerApi::class.java
                ).fetchTimestamp(body).execute().body()
                // A blank body counts as needing a report, so the round still goes on.
                if (resp.isNullOrBlank()) {
                    true
                } else {
                    val json = JSONObject(PU.decrypt(resp, "RESPONSE_KEY_PLACEHOLDER", "utf-8"))
                    serverTime = json.optLong("timestamp")
                    // Seconds to milliseconds: 300 becomes 300000; a missing field gives 0, which
                    // later means the 30-minute default.
                    ttl = json.optLong("ttl") * 1000
                    elapsedBase = SystemClock.elapsedRealtime()
                    BiReport.instance()
                        .putKey("te-situation", "请求成功")
                        .putKey("te-action", "timestamp")
                        .putKey("te-rep", json.toString())
                        .apply("te_event")
                    // Only "now" equal to 1 asks for an immediate report; a missing field gives 0,
                    // and the stored ttl is used instead.
                    json.optInt("now") == 1
                }
            } catch (e: Exception) {
                Log.d("Ganker", "checkNeedReport: $e")
                true
            }
        }
    }

    private suspend fun reportTtl(context: Context, deviceId: String?, statisticsId: String?): Long? {
        return withContext(Dispatchers.IO) {
            BiReport.instance()
                .putKey("te-situation", "请求发起")
                .putKey("te-action", "report")
                .apply("te_event")
            try {
                val body = buildRequestParam(context, deviceId, statisticsId, true).toRequestBody()
                val resp = RetrofitUtil.create(
                    GankerApi::class.java
                ).report(body).execute().body()
                if (resp.isNullOrBlank()) {
                    null
                } else {
                    val json = JSONObject(PU.decrypt(resp, "RESPONSE_KEY_PLACEHOLDER", "utf-8"))
                    // Converted to milliseconds on return, as in checkNeedReport.
                    val ttl = json.optLong("ttl")
                    BiReport.instance()
                        .putKey("te-situation", "请求成功")
                        .putKey("te-action", "report")
                        .putKey("te-rep", ttl.toString())
                        .apply("te_event")
                    ttl * 1000
                }
            } catch (e: Exception) {
                Log.d("Ganker", "report: $e")
                null
            }
        }
    }

    private fun buildRequestParam(context: Context, deviceId: String?, statisticsId: String?, self: Boolean): String {
        val packageName = context.packageName
        // Falls back to the device clock until a server timestamp has been stored.
        val gtime = currentServerTime()
        val uqid = SpAesHelper.getInstance().userUniqueID(context)
        val manufacturer = Build.MANUFACTURER + "_" + Build.BRAND
        // Only the model is URL-encoded; manufacturer and brand are sent as they are.
        val model = Build.MODEL.encodeReplace()
        val sdkVersion = Build.VERSION.SDK_INT
        // 只有上报请求才生成签名，时间戳请求不带签名
        val sign = if (self) {
            generateParams(
                packageName,
                gtime,
                deviceId,
                statisticsId,
                uqid,
                manufacturer,
                model,
                sdkVersion
            )
        } else {
            ""
        }

        return buildJsonPayload(packageName,sign, gtime, deviceId, statisticsId, uqid, manufacturer, model, sdkVersion)
    }

    private fun buildJsonPayload(
        packageName: String,
        sign: String,
        gtime: Long,
        deviceId: String?,
        statisticsId: String?,
        uqid: String,
        manufacturer: String,
        model: String,
        sdkVersion: Int
    ): String {
        // Values are inserted as they are; a null deviceId or statisticsId becomes the text null
        // inside the quotes.
        val json = "{" +
                "\"pkgName\":\"" + packageName + "\"," +
                "\"sign\":\"" + sign + "\"," +
                "\"gtime\":" + gtime + "," +
                "\"userId\":\"" + deviceId + "\"," +
                "\"uqid\":\"" + statisticsId + "\"," +
                "\"rid\":\"" + uqid + "\"," +
                "\"manufacturer\":\"" + manufacturer + "\"," +
                "\"model\":\"" + model + "\"," +
                "\"apiLevel\":" + sdkVersion +
                "}"
        // The whole JSON text is encrypted and Base64-encoded before it becomes the request body.
        return encryptAes(json, calcKey())
    }

    private fun String.encodeReplace(): String {
        return try {
            // URLEncoder turns spaces into "+", so they are swapped for %20: "Pixel 7" becomes
            // "Pixel%207".
            URLEncoder.encode(this, "UTF-8").replace(Regex("\\+"), "%20")
        } catch (e: Exception) {
            Log.d("Ganker", "encodeReplace: $e")
            this
        }
    }

    private fun md5Hex(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray())
            buildString {
                for (b in digest) {
                    // Masking gives the unsigned byte; 0x0A yields "a", which is padded to "0a",
                    // so the result is always 32 hex chars.
                    val hex = Integer.toHexString(b.toInt() and 0xFF)
                    if (hex.length == 1) append('0')
                    append(hex)
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    /**
     * The seed's 32-char hex MD5 is cut to its first 3 and last 4 chars joined by "_", hashed
     * again, and the first 8 and last 8 hex chars are joined, giving the 16-char key that
     * encryptAes requires.
     */
    private fun calcKey(): String {
        val pre = md5Hex("KEY_SEED_PLACEHOLDER")
        val pre3 = pre.substring(0, 3)
        val suf4 = pre.substring(pre.length - 4)
        val mix = pre3 + "_" + suf4
        val mix8 = md5Hex(mix)
        return mix8.substring(0, 8) + mix8.substring(mix8.length - 8)
    }

    // 用 AndroidKeyStore 生成的密钥证明证书链作为签名
    private fun generateParams(
        packageName: String,
        gtime: Long,
        deviceId: String?,
        statisticsId: String?,
        uqid: String,
        manufacturer: String,
        model: String,
        sdkVersion: Int
    ): String {
        // setAttestationChallenge needs API 24, so older devices send "unknown".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return "unknown"
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // Fixed alias, so each report generates a new key pair that replaces the previous one,
            // and the chain read back carries this call's challenge.
            val keyAlias = "ZM_X_SESSION_KEY"
            val kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_SIGN
            ).run {
                setDigests(
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA512
                )
                setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                // The challenge is built from the same fields that go into the payload, so the
                // attestation certificate embeds them.
                setAttestationChallenge(
                    buildSignSource(
                        packageName,
                        gtime,
                        deviceId,
                        statisticsId,
                        uqid,
                        manufacturer,
                        model,
                        sdkVersion
                    )
                )
                build()
            }

            kpg.initialize(keyGenParameterSpec)
            kpg.generateKeyPair()
            // A missing or empty chain, or any keystore error, falls through to "unknown".
            val certs = keyStore.getCertificateChain(keyAlias) ?: return "unknown"
            if (certs.isNotEmpty()) {
                val sign = StringBuilder("[")
                certs.map { it.encoded }.forEach { cet ->
                    val encoded = Base64.encodeToString(cet, Base64.URL_SAFE or Base64.NO_WRAP)
                    // Quotes are escaped because this array is later placed inside a JSON string
                    // value by buildJsonPayload, giving text like [\"AAA\",\"BBB\"].
                    sign.append("\\\"$encoded\\\",")
                }
                // Removes the trailing comma left by the last certificate.
                sign.deleteCharAt(sign.length - 1)
                sign.append("]")
                return sign.toString()
            }
        } catch (e: Exception) {
            Log.d("Ganker", "generateParams: $e")
        }
        return "unknown"
    }

    private fun buildSignSource(
        packageName: String,
        gtime: Long,
        deviceId: String?,
        statisticsId: String?,
        uqid: String,
        manufacturer: String,
        model: String,
        sdkVersion: Int
    ): ByteArray {
        // Fields are joined by "/" after the prefix, e.g.
        // "AC_V2/pkg/gtime/deviceId/statisticsId/uqid/manufacturer/model/sdk", with nulls written
        // as null.
        return ("AC_V2/" + packageName +
                "/" + gtime +
                "/" + deviceId +
                "/" + statisticsId +
                "/" + uqid +
                "/" + manufacturer +
                "/" + model +
                "/" + sdkVersion).toByteArray()
    }

    private fun currentServerTime(): Long {
        return if (serverTime == 0L) {
            System.currentTimeMillis()
        } else {
            // Example: serverTime 1000000, elapsedBase 5000 and elapsedRealtime now 8000 give
            // 1003000.
            serverTime + (SystemClock.elapsedRealtime() - elapsedBase)
        }
    }

    private fun encryptAes(data: String, aesKey: String): String {
        // The key from calcKey is hex text, so 16 characters always encode to 16 bytes.
        val keyBytes = aesKey.toByteArray()
        // 仅支持16位的AESKey
        if (keyBytes.size != 16) {
            throw RuntimeException("Invalid key")
        }

        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            val key = SecretKeySpec(keyBytes, "AES")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.encoded, "AES"))
            val encrypted = cipher.doFinal(data.toByteArray())
            // EncodeUtil produces the Base64 bytes that are sent as the request body text.
            val base64Data = EncodeUtil.encode(encrypted)
            return String(base64Data)
        } catch (e: Exception) {
            throw RuntimeException("encrypt fail!", e)
        }
    }


    private suspend fun startRetry(context: Context) {
        if (retryHelper == null) {
            // Made once; its callback reruns handleDeviceId with the stored deviceId, which
            // restarts a round if reporting has been cleared.
            retryHelper = RetryOnActiveHelper(context) {
                handleDeviceId(deviceId)
            }
        }

        // Called after every failed round; stopRetry unregisters it once a TTL arrives.
        retryHelper?.register()
    }

    private suspend fun stopRetry() {
        retryHelper?.unregister()
    }

    /**
     * Both ID callbacks feed handleDeviceId; the AB and config callbacks below do nothing.
     */
    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        handleDeviceId(did)
    }

    override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
        handleDeviceId(newDid)
    }

    override fun onAbVidsChange(vids: String, extVids: String) {
    }

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
    }
}
