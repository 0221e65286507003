/*
 * Converts a CloudAppConfigBean to and from JSON text through one shared Gson instance.
 */
package com.android.app.cloud.json

import com.android.app.cloud.data.CloudAppConfigBean
import com.google.gson.Gson

object CloudConfigConverter {

    private val gson = Gson()
     fun toJson(config: CloudAppConfigBean): String {
        return gson.toJson(config)
    }

     fun fromJson(json: String): CloudAppConfigBean {
        // Malformed JSON makes Gson throw JsonSyntaxException.
        return gson.fromJson(json, CloudAppConfigBean::class.java)
    }
}
