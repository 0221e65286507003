/*
 * Reports whether an id-and-type pair was already seen in the last two hours, storing first-seen
 * times in a private SharedPreferences file. checkDuplicate reads the stored time, records the
 * current time when the pair is fresh, then prunes entries older than two hours. setApplication
 * must run first; until then reads return 0, so nothing counts as a duplicate and nothing is
 * stored.
 */
package com.android.socket

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * 消息去重
 */
object DuplicateMessageFilter {

    private var application: Application? = null

    fun setApplication(app: Application) {
        application = app
    }

    /**
     * Example: if key "7-push" was stored 30 minutes ago, it is newer than now minus 7,200,000 ms.
     * So true is returned, and the stored time is kept rather than refreshed.
     */
    fun checkDuplicate(id: String, type: String): Boolean {
        val key = "$id-$type"
        val cachedTime: Long = getTimestamp(key)
        if (cachedTime > System.currentTimeMillis() - 2 * 60 * 60 * 1000) {
            return true
        } else {
            saveTimestamp(key, System.currentTimeMillis())
            clearExpired()
        }
        return false
    }

    private fun getTimestamp(key: String): Long {
        val sp: SharedPreferences? = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)
        return sp?.getLong(key, 0) ?: 0
    }

    private fun saveTimestamp(key: String, time: Long) {
        application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong(key, time)
            ?.apply()
    }

    private fun clearExpired() {
        val sp: SharedPreferences = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE) ?: return
        val editor: SharedPreferences.Editor = sp.edit()
        val expired: Long = System.currentTimeMillis() - 2 * 60 * 60 * 1000 // two hours
        var dirty = false
        val all: Map<String, *>? = sp.all
        for (entry: Map.Entry<String, *> in all?.entries ?: emptySet()) {
            // Entries whose value is not a Long are skipped and never removed.
            val cachedTime = entry.value as? Long ?: continue
            if (cachedTime < expired) {
                editor.remove(entry.key)
                dirty = true
            }
        }

        if (dirty) {
            editor.apply()
        }
    }
}
