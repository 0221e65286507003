/*
 * Supplies Retrofit converter factories that pair a RequestBodyConverter and a
 * ResponseBodyConverter with different CryptoConfig settings. BaseConverterFactory answers every
 * body lookup, whatever the type or annotations, by calling the two function properties that each
 * subclass provides, so a fresh config is built on each lookup. Plain passes content through.
 * Encrypt sends form fields. Encode merges common parameters and Base64-encodes requests, and it
 * Base64-decodes responses. Default pairs Encode's request side with Plain's response side.
 */
package com.galtenor.kxqp.network.converter

import android.util.Base64
import com.galtenor.kxqp.network.converter.CryptoConfig.CryptoConfigBuilder
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.nio.charset.Charset

object CryptoConverterFactory {

    abstract class BaseConverterFactory : Converter.Factory() {
        abstract val requestFactory: (type: Type) -> RequestBodyConverter<Any>
        abstract val responseFactory: (type: Type) -> ResponseBodyConverter<Any>

        /**
         * This never returns null, so once this factory is registered, Retrofit does not reach
         * converter factories added after it for bodies.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
            return responseFactory(type)
        }

        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
            return requestFactory(type)
        }
    }

    object PlainConverterFactory : BaseConverterFactory() {
        override val requestFactory = { type: Type ->
            RequestBodyConverter<Any>(
                CryptoConfigBuilder()
                    .build(),
                type
            )
        }

        override val responseFactory = { type: Type ->
            ResponseBodyConverter<Any>(
                CryptoConfigBuilder()
                    .build(),
                type
            )
        }
    }

    /**
     * 请求以表单提交，不添加公共参数、不加密
     */
    object EncryptConverterFactory : BaseConverterFactory() {
        override val requestFactory = { type: Type ->
            RequestBodyConverter<Any>(
                CryptoConfigBuilder()
                    .setAddCommonParams(false)
                    .setFormEncoded(true)
                    .build(),
                type
            )
        }

        /**
         * Reuses the same lambda instance as PlainConverterFactory, so responses are parsed as
         * plain JSON without decoding.
         */
        override val responseFactory = PlainConverterFactory.responseFactory
    }


    object EncodeConverterFactory : BaseConverterFactory() {
        /**
         * The request side merges device parameters into the JSON, then Base64-encodes the whole
         * text.
         */
        override val requestFactory = { type: Type ->
            RequestBodyConverter<Any>(
                CryptoConfigBuilder()
                    .setAddCommonParams(true)
                    .setFormEncoded(false)
                    .setEncryptFunction { o: String -> encodeBase64(o) }
                    .build(),
                type
            )
        }
        override val responseFactory = { type: Type ->
            ResponseBodyConverter<Any>(
                CryptoConfigBuilder()
                    .setDecryptFunction { o: String -> decodeBase64(o) }
                    .build(),
                type
            )
        }

        private fun encodeBase64(o: String): String {
            // Base64.DEFAULT leaves line wrapping on, so a long body is encoded over several
            // lines. The encoded bytes are ASCII, so reading them as UTF-8 loses nothing.
            return String(Base64.encode(o.toByteArray(), Base64.DEFAULT), Charset.forName("utf-8"))
        }

        private fun decodeBase64(o: String): String {
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // propagates out of the response converter.
            return String(Base64.decode(o.toByteArray(), Base64.DEFAULT), Charset.forName("utf-8"))
        }
    }

    object DefaultConverterFactory : BaseConverterFactory() {
        /**
         * Reading these properties initializes the other objects on first access. The result is
         * Base64-encoded requests with common parameters and undecoded JSON responses.
         */
        override val requestFactory = EncodeConverterFactory.requestFactory
        override val responseFactory = PlainConverterFactory.responseFactory
    }

}
