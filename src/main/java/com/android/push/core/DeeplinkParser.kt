/*
 * Holds a push message's platform, pass-through flag and optional id, title and content, while its
 * companion builds the registration JSON payload and parses deeplink JSON with Gson. Equality and
 * hashing look only at platform and passThrough, so two messages that differ just in messageId,
 * title or content are equal.
 */
package com.android.push.core

import android.util.Log
import com.google.gson.Gson
import org.json.JSONObject

class DeeplinkParser(
    @JvmField val platform: String,
    private val passThrough: Boolean = false
) {
    @JvmField
    var messageId: String? = null
    @JvmField
    var title: String? = null
    @JvmField
    var content: String? = null

    override fun toString(): String {
        return "PushMessage(platform=$platform, passThrough=$passThrough)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeeplinkParser) return false

        if (platform != other.platform) return false
        return passThrough == other.passThrough
    }

    override fun hashCode(): Int {
        var result = platform.hashCode()
        // Example: with passThrough true the hash is 31 times the platform's hash plus 1, and with
        // false it is 31 times that hash plus 0.
        result = 31 * result + if (passThrough) 1 else 0
        return result
    }

    companion object {
        /**
         * The Gson instance is created on the first parse call and reused after that.
         */
        private val gson by lazy { Gson() }

        /** Builds the JSON payload describing the registered push platform. */
        @JvmStatic
        fun buildRegisterMessage(
            uqid: String,
            packageName: String,
            platform: PushInitData,
            extra: JSONObject?
        ): String {
            return JSONObject().apply {
                put("uqid", uqid)
                put("pkgname", packageName)
                put("manufacturer", platform.name)
                put("push_id", platform.token)
                put("push_version", platform.version)
                // When extra is null, the "extra" key is left out of the payload entirely rather
                // than written as null.
                if (extra != null) {
                    put("extra", extra)
                }
            }.toString()
        }

        /**
         * Returns null for a null or blank string, and for any exception Gson throws, such as
         * malformed JSON; in that case the error is only logged.
         */
        fun parse(json: String?): DeeplinkInfo? {
            try {
                if (!json.isNullOrBlank()) {
                    return gson.fromJson(json, DeeplinkInfo::class.java)
                }
            } catch (e: Exception) {
                Log.e("PushMessage", "parseDeeplink: $e")
            }
            return null
        }
    }
}
