package com.example.bytedancebi

/**
 * Pull statuses whose show/click events also carry the installed package list.
 */
class AdStatusRegistry {
    private val pullStatuses = HashSet<String>()

    fun getPullStatuses(): Set<String> = pullStatuses

    companion object {
        val instance: AdStatusRegistry by lazy { AdStatusRegistry() }
    }
}
