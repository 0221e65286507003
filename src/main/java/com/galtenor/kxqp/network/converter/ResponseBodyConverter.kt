/*
 * Reads a Retrofit response body as a string, passes it through the optional decrypt function, and
 * then parses the result with the shared Gson adapter for the declared type. The whole body is
 * loaded into memory first, so a decrypt function always works on complete text. Parsing must
 * consume the entire document; any trailing content raises JsonIOException.
 */
package com.galtenor.kxqp.network.converter

import com.galtenor.kxqp.network.GsonProvider
import com.galtenor.kxqp.network.GsonProvider.log
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

open class ResponseBodyConverter<T> constructor(private val config: CryptoConfig, protected val type: Type) :
    Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        return fromResponseBody(value)
    }

    @Throws(IOException::class)
    open fun fromResponseBody(value: ResponseBody): T {
        // string() reads the whole body and consumes it, so the body cannot be read again.
        var response = value.string()
        if (config.decryptFunction != null) {
            val function = config.decryptFunction
            response = function.apply(response)
        }
        log { "response convert response = $response" }
        return response.byteInputStream(Charset.forName("utf-8")).run {
            GsonProvider.gson.newJsonReader(
                InputStreamReader(
                    this,
                    UTF_8_CHARSET
                )
            ).run {
                // use closes the ResponseBody even if parsing or the end check throws.
                value.use {
                    @Suppress("UNCHECKED_CAST")
                    val obj = (GsonProvider.gson.getAdapter(TypeToken.get(type)) as TypeAdapter<T>).read(this)
                    // After one value has been read, anything left except end-of-document, such as
                    // a second JSON value, is rejected.
                    if (peek() != JsonToken.END_DOCUMENT) {
                        throw JsonIOException("JSON document was not fully consumed.")
                    }
                    log { "response convert responseData = $obj" }
                    obj
                }
            }
        }
    }

    companion object {
        private val UTF_8_CHARSET: Charset = StandardCharsets.UTF_8
    }
}
