/*
 * Holds the switches that the request and response converters read: optional string transforms
 * applied to whole bodies, whether device parameters are merged into requests, and whether
 * requests are sent as form fields. A CryptoConfigBuilder collects the values through chained
 * setters, and build() copies them into a CryptoConfig once, so changing the builder later does
 * not alter a config that was already built. With nothing set, both transforms are null and both
 * flags are false, and the converters then pass content through unchanged.
 */
package com.galtenor.kxqp.network.converter

import androidx.arch.core.util.Function

/**
 * Built only from a builder; the init block reads each getter a single time.
 */
class CryptoConfig constructor(builder: CryptoConfigBuilder) {
    /**
     * When null, the request converter sends the rendered body text without transforming it.
     */
    val encryptFunction: Function<String, String>?
    val decryptFunction: Function<String, String>?
    val addCommonParams: Boolean
    val formEncoded: Boolean

    init {//传递参数
        encryptFunction = builder.getEncryptFunction()
        decryptFunction = builder.getDecryptFunction()
        addCommonParams = builder.getAddCommonParams()
        formEncoded = builder.getFormEncoded()
    }

    class CryptoConfigBuilder {
        private var encryptFunction: Function<String, String>? = null
        private var decryptFunction: Function<String, String>? = null
        private var addCommonParams = false
        private var formEncoded = false// 强制application/x-www-form-urlencoded ！！！！

        fun getEncryptFunction(): Function<String, String>? {
            return encryptFunction
        }

        fun getDecryptFunction(): Function<String, String>? {
            return decryptFunction
        }

        fun getAddCommonParams(): Boolean {
            return addCommonParams
        }

        fun getFormEncoded(): Boolean {
            return formEncoded
        }

        /**
         * Each setter returns the same builder, so calls chain into build().
         */
        fun setEncryptFunction(decryptFunction: Function<String, String>): CryptoConfigBuilder {
            this.encryptFunction = decryptFunction
            return this
        }

        fun setDecryptFunction(decryptFunction: Function<String, String>): CryptoConfigBuilder {
            this.decryptFunction = decryptFunction
            return this
        }

        fun setAddCommonParams(addCommonParams: Boolean): CryptoConfigBuilder {
            this.addCommonParams = addCommonParams
            return this
        }

        fun setFormEncoded(formEncoded: Boolean): CryptoConfigBuilder {
            this.formEncoded = formEncoded
            return this
        }

        fun build(): CryptoConfig {
            return CryptoConfig(this)
        }
    }
}
