/*
 * Builds the Retrofit instances and the OkHttp clients behind them, and runs ResponseBody calls
 * either asynchronously through CallbackAdapter or synchronously to a string. init must run before
 * create or createFolderRequest, which read two lateinit instances; one targets the folder host
 * and the other the default baseUrl. Every client is derived from sOkHttpClient, so they share its
 * connection pool and dispatcher. The domain interceptor is read when a client is built, so it
 * reaches only clients built after setDomainInterceptor.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import android.util.Log

import com.galtenor.kxqp.network.converter.CryptoConverterFactory.PlainConverterFactory
import com.galtenor.kxqp.util.retrofit.NetService
import com.galtenor.kxqp.util.retrofit.StringConverterFactory
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.util.LogUtil

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Connection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit

object RetrofitUtil {
    private const val TAG = "RetrofitUtil"
    private lateinit var folderRetrofit: Retrofit
    private lateinit var busRetrofit: Retrofit

    private var baseUrl: String = CommonData.userIconServerHostUrlSsl

    /**
     * Calling create before this throws UninitializedPropertyAccessException; calling it again
     * rebuilds both instances with the current domain interceptor.
     */
    fun init(interceptor: Interceptor?) {
        folderRetrofit = getRetrofitInstance(CommonData.folderHostUrlSsl, interceptor)
        busRetrofit = getRetrofitInstance(null, interceptor)
    }

    private var domainInterceptor: Interceptor? = null

    fun setDomainInterceptor(interceptor: Interceptor?) {
        domainInterceptor = interceptor
    }

    fun getRetrofitInstance(): Retrofit {
        return getRetrofitInstance(null, null, null)
    }

    fun getRetrofitInstance(url: String?, interceptor: Interceptor?): Retrofit {
        return getRetrofitInstance(url, interceptor, null)
    }

    /**
     * A null or empty url falls back to baseUrl. Retrofit asks converter factories in the order
     * added, so StringConverterFactory gets the first chance at each type and
     * PlainConverterFactory handles what it declines.
     */
    fun getRetrofitInstance(url: String?, interceptor: Interceptor?, dns: Dns?): Retrofit {
        return Retrofit.Builder()
            .baseUrl(if (TextUtils.isEmpty(url)) baseUrl else url!!)
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(PlainConverterFactory)
            .client(createOkHttpClient(interceptor, dns))
            .build()
    }

    /**
     * Keeps up to 50 idle connections for 30 seconds each; clients made with newBuilder reuse this
     * pool and dispatcher instead of creating their own.
     */
    val sOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectionPool(ConnectionPool(50, 30L, TimeUnit.SECONDS))
        .dispatcher(Dispatcher())
        .build()

    /**
     * Counts connectStart events as requests and distinct Connection objects, by identity hash, as
     * new connections, then logs a reuse rate on every acquire and release.
     */
    val eventListener: EventListener = object : EventListener() {
        private var totalRequests = 0
        private var newConnections = 0
        private val connectionHashes: MutableSet<Int> = mutableSetOf()

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
            Log.d(TAG, "connectStart: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy")
            totalRequests++
        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException,
        ) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            Log.d(
                TAG,
                "connectFailed: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy, protocol = $protocol, ioe = $ioe"
            )
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)

            Log.d(
                "TCP复用--test",
                "connectionReleased: connection = ${connection.socket()}, 连接释放: ${connection.hashCode()}, 新连接: ${newConnections}, " +
                        "总请求: ${totalRequests}, 复用率: ${reuseRate() * 100}%"
            )
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            val connectionHash = System.identityHashCode(connection)
            if (!connectionHashes.contains(connectionHash)) {
                connectionHashes.add(connectionHash)
                newConnections++
            }
            Log.d(
                "TCP复用--test",
                "connectionAcquired: connection = ${connection.socket()}, pid = ${android.os.Process.myPid()}, url = ${call.request().url} ," +
                        "thread = ${Thread.currentThread().id}, 连接获取: ${connection.hashCode()}, 新连接: ${newConnections}, 总请求: ${totalRequests}, 复用率: ${reuseRate() * 100}%"
            )
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)

            Log.d(
                TAG,
                "secureConnectStart: call = $call"
            )
        }

        // This is the share of counted requests that did not need a new connection, so 10 requests
        // over 4 distinct connections give 0.6; zero requests return 0 instead of dividing by
        // zero.
        fun reuseRate(): Float {
            return if (totalRequests > 0) {
                (totalRequests - newConnections).toFloat() / totalRequests
            } else 0.0f
        }
    }

    /**
     * Connect and write timeouts are 20 seconds; no read timeout is set here or on sOkHttpClient,
     * so OkHttp's default applies. Application interceptors run in the order added: the caller's
     * first, then body logging in debug builds, then the domain interceptor.
     */
    fun createOkHttpClient(interceptor: Interceptor?, dns: Dns?): OkHttpClient {
        val builder = sOkHttpClient.newBuilder()
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .writeTimeout(20000L, TimeUnit.MILLISECONDS)

        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }
        if (dns != null) {
            builder.dns(dns)
        }
        if (LogUtil.isDebug) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        domainInterceptor?.let {
            builder.addInterceptor(it)
        }
        return builder.build()
    }

    fun createFolderRequest(): NetService {
        return createFolderRequest(NetService::class.java)
    }

    fun <T> createFolderRequest(service: Class<T>): T {
        return folderRetrofit.create(service)
    }

    fun create(): NetService {
        return create(
            NetService::class.java
        )
    }

    fun <T> create(service: Class<T>): T {
        return busRetrofit.create(service)
    }

    /**
     * A null call is reported through onFailed at once, on the caller's thread, and no request is
     * made.
     */
    fun enqueueRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?, callback: HttpClient.Callback) {
        if (responseBodyCall == null) {
            callback.onFailed("responseBodyCall is null")
            return
        }
        responseBodyCall.enqueue(CallbackAdapter(callback))
    }

    /**
     * Blocks until the response arrives, so it must not run on the main thread. It returns null
     * for a null call, a non-2xx status, a missing body or any exception, so callers cannot tell
     * these cases apart.
     */
    fun executeRetrofitCall(
        responseBodyCall: retrofit2.Call<ResponseBody>?): String? {
        if (responseBodyCall == null) {
            return null
        }
        try {
            val response: Response<ResponseBody?> = responseBodyCall.execute()
            if (response.isSuccessful) {
                return response.body()?.string()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
