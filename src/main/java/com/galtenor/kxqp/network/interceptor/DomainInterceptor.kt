/*
 * Rewrites each request's host to the backup domain held by its DomainFetcher and, when the host
 * cannot be resolved, asks the fetcher for a newer domain and retries once with it. Fallback runs
 * only while FallbackSwitch is enabled; otherwise, or when no new domain is found, the original
 * UnknownHostException is rethrown.
 */
package com.galtenor.kxqp.network.interceptor

import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.network.NetworkMock
import com.galtenor.kxqp.util.network.fallback.FallbackSwitch
import com.elnovan.wxdk.util.LogUtil
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

class DomainInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
       if (DomainFetcher.shouldBypass(chain.request().url)) return chain.proceed(chain.request())

        var request = chain.request()
        val url = request.url.toString()
        LogUtil.debug("DomainInterceptor", "intercept: url = $url")

        // Backup-service URLs are keyed by their full host; all others by the host minus its first
        // label, as getDomainFetcherForUrl does.
        val isBackupDomainUrl = url.startsWith(CommonData.DOMAIN_BACKUP)
        LogUtil.debug("DomainInterceptor", "intercept: isBackupDomainUrl = $isBackupDomainUrl")
        val domainFetcher =
            if (isBackupDomainUrl) {
            DomainFetcher.getDomainFetcher(request.url.host)
        } else {
            DomainFetcher.getDomainFetcherForUrl(request.url)
        }
        val originDomain = domainFetcher.originDomain
        val backupDomain = domainFetcher.getBackupDomain()
        LogUtil.debug("DomainInterceptor", "intercept: backupDomain: $backupDomain , originDomain = $originDomain")
        if (!TextUtils.equals(originDomain, backupDomain)) {
            LogUtil.debug("DomainInterceptor", "intercept: found backupDomain: $backupDomain for $originDomain")
            request = request.newBuilder().url(request.url.toString().replace(originDomain, backupDomain)).build()
        }
        try {
            Log.d("DomainInterceptor", "intercept: Mock.isBackUp1() = ${NetworkMock.isBackUp1()} , Mock.isBackUp2() = ${NetworkMock.isBackUp2() }")
            val equals =
                TextUtils.equals(
                    backupDomain,
                    "backup-one.example"
                )
            val equals2 =
                TextUtils.equals(
                    backupDomain,
                    "backup-two.example"
                )
            Log.d("DomainInterceptor", "intercept: equals1 = $equals , equals2 = $equals2 , isBackupDomainUrl = $isBackupDomainUrl")
            // When the NetworkMock flags match, the thrown UnknownHostException sends the request
            // down the fallback path without a network call.
            if (NetworkMock.isBackUp1() && (equals || equals2) || NetworkMock.isBackUp2() && isBackupDomainUrl) {
                throw UnknownHostException("Test UnknownHostException")
            }
            return chain.proceed(request)
        } catch (exceptionDomain: UnknownHostException) {
            LogUtil.error("DomainInterceptor", "intercept: e = $exceptionDomain")
            if (!FallbackSwitch.isEnabled()) {
                throw exceptionDomain
            }
            // Both resolve methods block and are synchronized on the shared fetcher, so concurrent
            // failures for one domain wait and then reuse the first thread's result.
            val result: String =
                if (isBackupDomainUrl) domainFetcher.resolveBackupDomainJson(backupDomain)
                else domainFetcher.resolveBackupDomain(backupDomain, exceptionDomain)
            return if (TextUtils.equals(backupDomain, result)) {
                throw exceptionDomain
            } else {
                LogUtil.debug("DomainInterceptor", "intercept: occur error and found newBackupDomain: $result for $backupDomain")
                // The retry sits outside the try, so a second failure propagates to the caller
                // instead of triggering another lookup.
                chain.proceed(request.newBuilder().url(request.url.toString().replace(backupDomain, result)).build())
            }
        }
    }

    companion object DomainInterceptorFactory {
        val instance: DomainInterceptor by lazy { DomainInterceptor() }
    }

}
