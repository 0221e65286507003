package com.galtenor.kxqp.network

import com.galtenor.kxqp.model.BackupDomain
import com.galtenor.kxqp.model.BackupServiceDomain
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.network.interceptor.DomainException
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The backup-domain services that DomainFetcher asks when an app host cannot be resolved.
 */
object ApiClient {
    interface BackupDomainJsonApi {
        @GET
        fun getBackupDomainJson(@Url url: String = CommonData.DOMAIN_BACKUP_JSON): Call<BackupServiceDomain>
    }

    interface BackupDomainApi {
        @POST
        fun getBackupDomain(@Body exception: DomainException, @Url url: String = CommonData.DOMAIN_BACKUP): Call<ResponseData<BackupDomain>>
    }

    fun getBackupDomainJsonApi(): BackupDomainJsonApi = RetrofitUtil.getRetrofitInstance().create(BackupDomainJsonApi::class.java)

    fun getBackupDomainApi(): BackupDomainApi = RetrofitUtil.getRetrofitInstance().create(BackupDomainApi::class.java)
}

/**
 * Runs the call on the calling thread; the caller waits on the result at once.
 */
fun <T> Call<T>.toFuture(): Future<T> = CompletableFuture.completedFuture<T>(execute().body())
