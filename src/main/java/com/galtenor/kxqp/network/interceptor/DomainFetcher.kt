/*
 * Keeps, per origin domain, the backup domain that requests are rewritten to, and asks the server
 * for a newer one when a host cannot be resolved. The companion holds one fetcher per origin in
 * FETCHERS, filled once from the "domain_fetcher" preferences and written back whenever a
 * persistent backup changes. DomainInterceptor reads getBackupDomain to rewrite each URL and, on
 * UnknownHostException, calls a resolve method; a result equal to the value passed in means
 * nothing new was found.
 */
package com.galtenor.kxqp.network.interceptor

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.galtenor.kxqp.model.BackupDomain
import com.galtenor.kxqp.model.BackupServiceDomain
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.network.ApiClient
import com.galtenor.kxqp.network.toFuture
import com.galtenor.kxqp.util.network.NetworkMock
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.util.LogUtil
import java.io.PrintWriter
import java.io.StringWriter
import okhttp3.HttpUrl

class DomainFetcher {
    val originDomain: String

    @Volatile
    private var backupDomain: String

    private var observer: Observer<String>? = null

    constructor(originDomain: String, backupDomain: String) {
        this.originDomain = originDomain
        this.backupDomain = backupDomain
    }

    /**
     * Falls back to originDomain when nothing is stored, so callers compare the result with
     * originDomain to decide whether a rewrite is needed.
     */
    fun getBackupDomain(): String {
        return if (TextUtils.isEmpty(backupDomain)) {
            originDomain
        } else {
            backupDomain
        }
    }

   fun setBackupDomain(value: String) {
       if (this.backupDomain != value) {
           this.backupDomain = value
           observer?.onChanged(this.backupDomain)
       }
   }

    /**
     * Called for URLs starting with CommonData.DOMAIN_BACKUP. If the caller's domain no longer
     * matches the current one, another thread switched it while this one waited on the lock, so
     * the current value is returned without a second fetch.
     */
    @Synchronized
    fun resolveBackupDomainJson(backupDomain: String): String {
        if (!TextUtils.equals(backupDomain, getBackupDomain())) {
            return getBackupDomain()
        }
        //静默获取
        @Suppress("SpellCheckingInspection")
        try {
            val responseData: BackupServiceDomain? =
                ApiClient.getBackupDomainJsonApi().getBackupDomainJson().toFuture().get()
            LogUtil.debug("DomainFetcher", "getBackupDomainJson: onSuccess: responseData = $responseData")
            if (responseData != null && this.getBackupDomain() != responseData.domain) {
                setBackupDomain(responseData.domain)
                writePreference(originDomain, responseData.domain)
            }
            //静默获取不管是否写入本地 内存已缓存
            return getBackupDomain()
        } catch (e: Exception) {
            LogUtil.debug("DomainFetcher", "getBackupDomainJson: onError: e = $e")
            // backupDomain here is the parameter, which matched the current value on entry, so the
            // interceptor sees no change and rethrows its original error.
            return backupDomain
        }
    }

    /**
     * Used for ordinary API hosts: reports the failing domain with the error's stack trace text
     * and returns the domain to retry with, under the same lock and early-return rule as
     * resolveBackupDomainJson.
     */
    @Synchronized
    fun resolveBackupDomain(backupDomain: String, e: Exception): String {
        if (!TextUtils.equals(backupDomain, getBackupDomain())) {
            return getBackupDomain()
        }

        // While NetworkMock.isBackUp1() is true, a fixed trace text is sent instead of the caught
        // exception's trace.
        val domainException = DomainException(backupDomain, if (NetworkMock.isBackUp1()) "java.net.UnknownHostException: Unable to resolve host \"api.backend.example\": No address associated with hostname\nat java.net.Inet6AddressImpl.lookupHostByName(Inet6AddressImpl.java:111)\nat java.net.Inet6AddressImpl.lookupAllHostAddr(Inet6AddressImpl.java:90)\nat java.net.InetAddress.getAllByName(InetAddress.java:787)\nat okhttp3.q\$a\$a.a(Dns.kt:49)\nat okhttp3.internal.d.k.a(RouteSelector.kt:164)\nat okhttp3.internal.d.k.d(RouteSelector.kt:129)\nat okhttp3.internal.d.k.b(RouteSelector.kt:71)\nat okhttp3.internal.d.d.a(ExchangeFinder.kt:205)\nat okhttp3.internal.d.d.a(ExchangeFinder.kt:106)\nat okhttp3.internal.d.d.a(ExchangeFinder.kt:74)\nat okhttp3.internal.d.e.a(RealCall.kt:255)\nat okhttp3.internal.d.a.intercept(ConnectInterceptor.kt:32)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat okhttp3.internal.b.a.intercept(CacheInterceptor.kt:95)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat okhttp3.internal.e.a.intercept(BridgeInterceptor.kt:83)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat okhttp3.internal.e.j.intercept(RetryAndFollowUpInterceptor.kt:76)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat com.galtenor.kxqp.h.c.d.intercept(LogInterceptor.kt:31)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat com.galtenor.kxqp.h.c.c.intercept(DomainInterceptor.kt:37)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat com.galtenor.kxqp.h.c.b.intercept(DebugInterceptor.kt:23)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat com.galtenor.kxqp.h.c.a.intercept(CipherInterceptor.kt:18)\nat okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\nat okhttp3.internal.d.e.i(RealCall.kt:201)\nat okhttp3.internal.d.e\$a.run(RealCall.kt:517)\nat java.util.concurrent.ThreadPoolExecutor.runWorker(ThreadPoolExecutor.java:1162)\nat java.util.concurrent.ThreadPoolExecutor\$Worker.run(ThreadPoolExecutor.java:636)\nat java.lang.Thread.run(Thread.java:764)" else stackTraceToString(e))
        try {
            val responseData: ResponseData<BackupDomain> =
                ApiClient.getBackupDomainApi().getBackupDomain(domainException).toFuture().get()
            LogUtil.debug("DomainFetcher", "getBackupDomain: onSuccess: responseData = $responseData")
            if (responseData.dataOk()) {
                val newBackupDomain: String
                // A persistent answer replaces the stored backup in memory and preferences for
                // later requests; a non-persistent one serves this retry only, with an empty
                // domain meaning the origin.
                if (responseData.data.isPersistence()) {
                    //静默获取需要写入本地
                    if (this.getBackupDomain() != responseData.data.domain) {
                        setBackupDomain(responseData.data.domain)
                        writePreference(originDomain, responseData.data.domain)
                    }
                    newBackupDomain = getBackupDomain()
                } else {
                    newBackupDomain =  if (TextUtils.isEmpty(responseData.data.domain))
                        originDomain else responseData.data.domain
                }
                return newBackupDomain
            }
        } catch (e: Exception) {
            LogUtil.debug("DomainFetcher", "getBackupDomain: onError: e = $e")
        }
        // Reached on failure or when dataOk() is false; returning the parameter tells the caller
        // nothing new was found.
        return backupDomain
    }

    fun stackTraceToString(throwable: Throwable): String {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        throwable.printStackTrace(printWriter)
        return writer.buffer.toString()
    }

    companion object DomainFetcherFactory {

        @JvmStatic
        fun shouldBypass(httpUrl: HttpUrl):Boolean {
            return false
        }

        @JvmStatic
        fun getDomainFetcherForUrl(httpUrl: HttpUrl): DomainFetcher {
            // Drops the first host label: "api.example.com" gives "example.com"; a host without a
            // dot gives indexOf -1, so substring(0) keeps the whole host.
            val originDomain = httpUrl.host.let { it.substring(it.indexOf('.') +1 ) }
            LogUtil.debug("DomainFetcher", "getDomainFetcher: originDomain = $originDomain")
            return getDomainFetcher(originDomain)
        }
        /**
         * Both locks guard the one-time preference load and the lookup, so each origin gets a
         * single shared fetcher; an unknown origin gets one with an empty backup.
         */
        @JvmStatic
        @Synchronized
        fun getDomainFetcher(originDomain: String): DomainFetcher {
            synchronized(FETCHERS) {
                if (!initialized) {
                    loadFromPreferences()
                    initialized = true
                }
                return FETCHERS[originDomain] ?: DomainFetcher(originDomain, "").apply { FETCHERS[originDomain] = this }
            }
        }

        private fun loadFromPreferences() {
            val preferences = SpM.getPreferences(AppContextHolder.getContext(), "domain_fetcher")
            if (preferences != null) {
                val all = preferences.all
                all.keys.forEach { originDomain ->
                    FETCHERS[originDomain] = DomainFetcher(originDomain, all[originDomain].toString())
                }
            }
        }

        /**
         * An empty backup, or one equal to its origin, means no rewrite, so the key is removed
         * instead of stored.
         */
        private fun writePreference(originDomain: String, backupDomain: String) {
            if (TextUtils.isEmpty(backupDomain) || originDomain == backupDomain) {
                SpM.remove(AppContextHolder.getContext(), "domain_fetcher", originDomain)
            } else {
                SpM.putString(AppContextHolder.getContext(), "domain_fetcher", originDomain, backupDomain)
            }

        }

        private val FETCHERS: MutableMap<String, DomainFetcher> = HashMap()
        private var initialized = false

    }
}
