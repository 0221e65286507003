package com.android.nuser

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.model.ResponseData
import retrofit2.Call

/**
 * Runs a nuser call on the calling thread and keeps the parsed answer; a failed call leaves it null.
 */
class NUserRequest<T>(context: Context) {
    private var response: ResponseData<T>? = null

    fun execute(call: Call<ResponseData<T>>) {
        response = try {
            call.execute().body()
        } catch (e: Exception) {
            Log.e("NUserRequest", "execute: $e")
            null
        }
    }

    fun response() = response
}
