package com.example.bytedancebi.ad

/**
 * Supplies extra params for BI events.
 */
fun interface AdParamsProvider {
    fun getParams(): Map<*, *>?
}
