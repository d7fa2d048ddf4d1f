/*
 * Builds Retrofit clients for CalbevoApi against AppUrls.baseUrl, parsing bodies with lenient
 * Gson. Each request first passes the auth interceptor, then a logging interceptor set to NONE,
 * which logs nothing. The two variants differ only in timeouts: one keeps OkHttp's defaults and
 * the other sets 30-second connect and read timeouts.
 */
package com.calbevo.upload

import com.calbevo.managers.AuthManager
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClientProvider {

    /**
     * This is a getter, not a stored value, so each read builds a new OkHttpClient and Retrofit
     * instance.
     */
    val api: CalbevoApi
        get() = createApiService(null)

    val apiWithTimeout: CalbevoApi
        get() = createApiService(30)

    private fun createApiService(timeout: Long?): CalbevoApi {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        val httpClient = OkHttpClient.Builder()
        if (timeout != null) {
            httpClient.connectTimeout(timeout, TimeUnit.SECONDS)
            httpClient.readTimeout(timeout, TimeUnit.SECONDS)
        }

        httpClient.addInterceptor(AuthHeaderInterceptor())

        val gson = GsonBuilder().setLenient().create()

        val builder = Retrofit.Builder()
            .baseUrl(AppUrls.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))

        httpClient.addInterceptor(logging)

        val client = httpClient.build()
        builder.client(client)
        val retrofit = builder.build()

        return retrofit.create(CalbevoApi::class.java)
    }

    private class AuthHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The token is read on every request rather than when the client is built, so a later
            // login or logout affects existing clients. With no token, the request goes out
            // without an Authorization header.
            val token = AuthManager.getInstance().keyToken
            val request = chain.request()
            val requestBuilder = request.newBuilder()

            if (token != null) {
                requestBuilder.addHeader("Authorization", "Bearer $token")
            }

            return chain.proceed(requestBuilder.build())
        }
    }
}
