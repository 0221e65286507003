/*
 * Turns a Retrofit request argument into an OkHttp body according to a CryptoConfig. The value is
 * first rendered as text: String and JSON types use toString, and every other type goes through
 * the shared Gson adapter for the declared type. Unless the declared type is String, that text may
 * be merged over device parameters and may be turned into a form body. A form body returns early
 * and skips encryption. Otherwise the text passes through the optional encrypt function and is
 * sent as UTF-8 text.
 */
package com.galtenor.kxqp.network.converter

import com.galtenor.kxqp.network.GsonProvider
import com.galtenor.kxqp.network.GsonProvider.log
import com.galtenor.kxqp.util.DeviceInfoJson
import com.elnovan.wxdk.settings.AppContextHolder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

open class RequestBodyConverter<T> constructor(private val config: CryptoConfig, protected val type: Type) :
    Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(t: T): RequestBody {
        return toRequestBody(t)
    }

    @Throws(IOException::class)
    open fun toRequestBody(value: T): RequestBody {
        // A ready-made RequestBody skips every config step, including encryption.
        if (value is RequestBody) {
            return value
        }
        var content = if (type == String::class.java || type == JSONObject::class.java || type == JSONArray::class.java) {//注意不能再是JSONObject子类
            value.toString()
        } else {
            // Gson writes into an in-memory Okio buffer through a UTF-8 writer. Closing the
            // JsonWriter flushes that writer, which readByteString needs to see every byte.
            Buffer().run {
                GsonProvider.gson.newJsonWriter(
                    OutputStreamWriter(
                        outputStream(),
                        UTF_8_CHARSET
                    )
                ).also {
                    @Suppress("UNCHECKED_CAST")
                    (GsonProvider.gson.getAdapter(TypeToken.get(type)) as TypeAdapter<T>).write(it, value)
                    it.close()
                }

                readByteString().utf8()
            }
        }
        if (type != String::class.java) {
            //公共参数
            if (config.addCommonParams)
                // If merging fails, for instance on a serialized list that is not a JSON object,
                // the error is printed and content stays as the unmerged text.
                try {
                    val application = AppContextHolder.getGlobalApplication()
                    val param = DeviceInfoJson.getParamsJson(application)
                    // The loop copies each request key into the device parameter object, so a
                    // request key overrides a device key of the same name. For example, params
                    // os=a and body os=b, id=1 yield os=b, id=1.
                    val jsonObject = if (value is JSONObject) value else JSONObject(content)
                    val it: MutableIterator<String> = jsonObject.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        val value1 = jsonObject.get(key)
                        param.put(key, value1)
                    }
                    content = param.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            //强制formdata
            if (config.formEncoded) {
                // Each top-level key becomes one form field, so nested objects or arrays are sent
                // as their JSON text. Only JSONException is caught here; when it occurs, execution
                // falls through to the text path below.
                try {
                    val body = FormBody.Builder()
                    val jsonObject = JSONObject(content)
                    val it: MutableIterator<String> = jsonObject!!.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        val value = jsonObject!!.get(key)
                        // add percent-encodes names and values, so reserved characters are escaped.
                        body.add(key, value.toString())
                    }
                    return body.build()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        log { "request convert content = $content" }
        //是否加密
        if (config.encryptFunction != null) {
            val encryptFunction = config.encryptFunction
            content = encryptFunction.apply(content)
        }
        log { "request convert encrypt content = $content" }
        // This body is labeled text/plain even when its content is JSON.
        return content.toRequestBody(TEXT_MEDIA_TYPE)
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
        private val TEXT_MEDIA_TYPE = "text/plain; charset=UTF-8".toMediaType()
        private val UTF_8_CHARSET: Charset = StandardCharsets.UTF_8
    }


}
