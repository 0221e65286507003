/*
 * Returns a device id, fetching it from a server when none is cached or when the stored flag is 0.
 * Otherwise it returns the cached id and sends an asynchronous update of device fields. A bit flag
 * in the same preferences file links the calls: prepareRequest records which of imei (1), oaid (2)
 * and aid (4) are missing in this request. The next getUUID2 call reads that flag, and
 * UUIDUpdateCallback clears the bits for fields the server accepted. getUUID2 is synchronized, so
 * concurrent callers run one at a time, and its fetch path blocks on the network.
 */
package com.elnovan.wxdk.uuid

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.model.ResponseData
import com.mibelor.uuid.bean.UUIDBean
import com.mibelor.uuid.http.api.ApiServices
import com.elnovan.wxdk.uuid.http.RetrofitClient
import com.elnovan.wxdk.uuid.http.request.UUIDRequest
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder
import kotlin.random.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UUIDHelper {

    companion object {

        /**
         * 加锁，保证相同时刻不会同时创建uuid。
         */
        @Synchronized
        @JvmStatic
        fun getUUID2(
            context: Context, builderIml: IUUIDRequestBuilder
        ): UUIDBean {
            //这里首先在缓存文件获取uuid信息
            val uuidInCache: String = readCachedUuid(context)

            //其次构建uuid请求信息，如果uuid信息有变化记录需要更新的标志
            val request: UUIDRequest = builderIml.build(UUIDRequest.Builder())
            // readFlag must run before this, because prepareRequest rewrites the stored flag.
            // readFlag therefore sees the flag saved by the previous call.
            val needFlag: Int = readFlag(context)
            prepareRequest(context, request)

            // An empty baseUrl from the builder falls back to the default endpoint.
            if (TextUtils.isEmpty(request.baseUrl)) {
                request.baseUrl = "https://api.service.example/gw/user/"
            }

            // A flag of 0 means no field is waiting to be sent, so a fresh fetch is done; an empty
            // cache also forces the fetch.
            if (TextUtils.isEmpty(uuidInCache) || needFlag == 0) {
                //无缓存uid或者没有要上传的信息时走这个通道，目的是获取uid
                try {
                    val service = RetrofitClient.create(
                        ApiServices::class.java, request.baseUrl
                    )
                    // execute() is synchronous, so this blocks the calling thread until the server
                    // answers or an exception is thrown.
                    val httpResponse = service.getUUID(request).execute()
                    Log.d(
                        "UUID",
                        "UUID/getUUID(),request = 【$request】,httpResponse = 【$httpResponse】,serverResponse = 【${httpResponse.body()}】,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】"
                    )
                    val uuidLoadResponseData = httpResponse.body()
                    // Only an HTTP success with code 1 stores and returns the server's bean; any
                    // other outcome falls through to the empty bean at the end.
                    if (httpResponse.isSuccessful && uuidLoadResponseData != null) {
                        //请求成功
                        if (uuidLoadResponseData.code == 1) {
                            //数据获取成功
                            val uuidBean = uuidLoadResponseData.data
                            val finalUuid = uuidBean?.uuid ?: ""
                            //存储uuid到sp
                            saveUuid(context, finalUuid)
                            // A null data field yields an empty bean; saveUuid skips an empty id,
                            // so the cache stays empty and the next call fetches again.
                            return uuidBean ?: UUIDBean("")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Network and parsing errors are swallowed and reported as an empty id.
                    return UUIDBean("")
                }
            } else {
                //有做UUID请求之前的缓存UUID，则需要做修改操作
                //筛选出需要更新且有值的字段：1 imei，2 oaid，4 aid
                var updateFlag = 0x00
                // A field is sent only if it was missing last time (its bit is set in needFlag)
                // and is present now; e.g. needFlag 3 with only imei present gives 1.
                if ((needFlag and 1) == 1 && request.imei.trim().isNotEmpty()) {
                    updateFlag = updateFlag or 1
                }
                if ((needFlag and 2) == 2 && request.oaid.trim().isNotEmpty()) {
                    updateFlag = updateFlag or 2
                }
                // prepareRequest has already replaced a missing aid with the cached substitute, so
                // this check passes whenever bit 4 of needFlag is set.
                if ((needFlag and 4) == 4 && request.aid.trim().isNotEmpty()) {
                    updateFlag = updateFlag or 4
                }
                try {
                    Log.d(
                        "UUID",
                        "UUID/getUUID,final need update field = 【$updateFlag】,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】"
                    )

                    // Nothing is sent when no previously missing field has appeared; the cached id
                    // is returned either way, without waiting for the update.
                    if (updateFlag != 0) {
                        val service = RetrofitClient.create(
                            ApiServices::class.java, request.baseUrl
                        )
                        // The callback receives needFlag, the value read before prepareRequest
                        // overwrote the stored flag.
                        service.updateUUIDInfo(request)
                            .enqueue(UUIDUpdateCallback(updateFlag, needFlag, context))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //返回缓存uuid
                return UUIDBean(uuidInCache)
            }
            return UUIDBean("")
        }

        /**
         * Empty ids are never written, so an empty result cannot overwrite a stored id.
         */
        private fun saveUuid(context: Context, finalUuid: String) {
            if (!TextUtils.isEmpty(finalUuid)) {
                Log.d(
                    "UUID",
                    "UUID/getUUID,saveUUid=【$finalUuid】 to cache,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】"
                )
                context.getSharedPreferences("uuid_cache_file",
                    Context.MODE_PRIVATE).edit()
                    .putString("uuid_cache_key", finalUuid)
                    .apply()
            }
        }

        /**
         * Builds a mask of the fields missing from this request and saves it as the flag for the
         * next call. An aid that is blank or only zeros, e.g. "0000", counts as missing and is
         * replaced by a stored substitute.
         */
        private fun prepareRequest(
            context: Context, request: UUIDRequest
        ) {
            var updateFlag = 0x00

            if (request.imei.trim().isEmpty()) {
                updateFlag = updateFlag or 1
            }
            if (request.oaid.trim().isEmpty()) {
                updateFlag = updateFlag or 2
            }
            if (request.aid.trim().isEmpty() || request.aid.trim().replace("0", "")
                    .isEmpty()
            ) {
                //aid为空或全为0时，改用缓存的替代值并标记
                updateFlag = updateFlag or 4
            } else {
                // With a real aid no substitute is needed, and the mask holds at most bits 1 and
                // 2.
                saveFlag(context, updateFlag)
                return
            }

            val sp = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            var aidInCache = sp.getString(
                "uuid_cache_aid_key", ""
            ) ?: ""
            if (TextUtils.isEmpty(aidInCache)) {
                // The substitute is the current time in milliseconds, extended with a random
                // number when shorter than 16 digits: a 13-digit time gives diff 3 and appends a
                // value from 0 to 29.
                aidInCache = System.currentTimeMillis().toString()
                val diff = 16 - aidInCache.length
                if (diff > 0) {
                    aidInCache += (Random.nextInt(diff * 10)).toString()
                }
                //初次缓存了一个随机的代替的大ID
                sp.edit().putString(
                    "uuid_cache_aid_key", aidInCache
                ).apply()
                //直接赋值给请求数据
                request.aid = aidInCache
            } else {
                // Reusing the stored substitute keeps the aid the same across calls.
                request.aid = aidInCache
            }
            saveFlag(context, updateFlag)
        }

        private fun readCachedUuid(context: Context): String {
            val sp = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            val uuidInCache = sp.getString(
                "uuid_cache_key", ""
            ) ?: ""
            Log.d(
                "UUID",
                "UUID/getUUID,read uuid=【$uuidInCache】 from cache,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】"
            )
            return uuidInCache
        }

        private fun readFlag(context: Context): Int {
            val sharedPreferences =
                context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            // Defaults to 7, all three bits set, when no flag has been stored yet.
            val flag = sharedPreferences.getInt("uuid_cache_flag", 7)
            Log.d("UUID", "UUID/getFlag, flag=【$flag】,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】")
            return flag
        }

        private fun saveFlag(context: Context, flag: Int) {
            // apply() writes to disk asynchronously, but the in-memory preferences hold the new
            // value at once, so a readFlag right after sees it.
            context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).edit()
                .putInt("uuid_cache_flag", flag)
                .apply()
            Log.d("UUID", "UUID/saveFlag, flag=【$flag】,thread = 【${Thread.currentThread().name + "|" + Thread.currentThread().id}】")
        }

        class UUIDUpdateCallback(
            private val updateFlags: Int,
            private val currentFlag: Int,
            private val context: Context
        ) : Callback<ResponseData<*>> {

            override fun onResponse(
                call: Call<ResponseData<*>>, response: Response<ResponseData<*>>
            ) {
                if (response.isSuccessful) {
                    val data = response.body()
                    if ((data?.code ?: 0) == 1) {
                        // Clears only the bits that were sent from the flag read at request time,
                        // e.g. currentFlag 7 and updateFlags 5 save 2.
                        val targetFlag = currentFlag and updateFlags.inv()
                        saveFlag(context, targetFlag)
                    }
                }
            }

            /**
             * A failure leaves the stored flag as prepareRequest saved it.
             */
            override fun onFailure(call: Call<ResponseData<*>>, t: Throwable) {
            }
        }
    }
}
