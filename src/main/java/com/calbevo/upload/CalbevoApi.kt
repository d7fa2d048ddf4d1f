/*
 * Declares the server endpoints as Retrofit calls whose relative paths resolve against the base
 * URL given in ApiClientProvider. Each method only builds a Call, and nothing is sent until the
 * caller runs execute or enqueue. Date ranges travel as plain strings, so their format is the
 * caller's concern. Typed responses are parsed by Gson into model classes, while Call<Any>
 * responses arrive untyped.
 */
package com.calbevo.upload

import com.calbevo.models.CheckForUpdateResponse
import com.calbevo.models.CheckLoginCodeResponse
import com.calbevo.models.EventsResponse
import com.calbevo.models.ForgetPasswordRequest
import com.calbevo.models.ForgetPasswordResponse
import com.calbevo.models.LoginRequest
import com.calbevo.models.LoginResponse
import com.calbevo.models.MessageRequest
import com.calbevo.models.RegisterRequest
import com.calbevo.models.RegisterResponse
import com.calbevo.models.SendCalbevoLogsRequest
import com.calbevo.models.UserEvents
import com.calbevo.models.UserProfile
import com.calbevo.network.responses.CaloriesResponse
import com.calbevo.network.responses.HeartRateZonesResponse
import com.aidmed.models.CodeLoginRequest
import com.aidmed.models.CodeLoginResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CalbevoApi {
    @POST("api/forget")
    fun forgetPassword(@Body request: ForgetPasswordRequest): Call<ForgetPasswordResponse>

    @POST("api/login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    /**
     * This sends a fixed Authentication-Key header in addition to any bearer Authorization header
     * added by the client's interceptor. The single part carries the whole session file, and the
     * Any result means callers can rely only on success or failure.
     */
    @Headers("Authentication-Key: YOUR_AUTHENTICATION_KEY")
    @Multipart
    @POST("api/v2/sessions")
    fun uploadSession(@Part jsonFile: MultipartBody.Part): Call<Any>

    @GET("api/users/me")
    fun getUserProfile(): Call<UserProfile>

    /**
     * Posts the whole UserProfile body to the same path that getUserProfile reads.
     */
    @POST("api/users/me")
    fun updateUserProfile(@Body userProfile: UserProfile): Call<Any>

    /**
     * With Call<Any>, Gson yields maps, lists and strings, and every JSON number comes back as
     * Double, so callers must cast the structure themselves.
     */
    @GET("api/group/ecg")
    fun getEcgGroup(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Call<Any>

    /**
     * Granularity and operator go out as free strings; nothing here limits them to known values.
     */
    @GET("api/sessions/pulse")
    fun getPulseSessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("granularity") granularity: String,
        @Query("operator") operator: String
    ): Call<Any>

    @GET("api/sessions/hr/zones")
    fun getHrZones(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Call<HeartRateZonesResponse>

    /**
     * The parameter is named grouping but is sent under the granularity query key.
     */
    @GET("api/sessions/temperature")
    fun getTemperatureSessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("granularity") grouping: String
    ): Call<Any>

    @GET("api/sessions/hrv")
    fun getHrvSessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("granularity") granularity: String
    ): Call<Any>

    @GET("api/sessions/calories")
    fun getCaloriesSessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Call<CaloriesResponse>

    /**
     * This uses the same grouping-to-granularity mapping as getTemperatureSessions.
     */
    @GET("api/sessions/respirationRate")
    fun getRespirationSessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("granularity") grouping: String
    ): Call<Any>

    @GET("api/userevents")
    fun getUserEvents(): Call<EventsResponse>

    @POST("api/userevents")
    fun postUserEvent(@Body request: UserEvents): Call<MessageRequest>

    /**
     * Retrofit URL-encodes the id before placing it in the path.
     */
    @DELETE("api/userevents/{id}")
    fun deleteUserEvent(@Path("id") id: String): Call<MessageRequest>

    @GET("api/userevents/covid19trial")
    fun getCovid19TrialEvents(): Call<EventsResponse>

    @GET("api/download/version/check/{version}")
    fun checkForUpdate(@Path("version") version: String): Call<CheckForUpdateResponse>

    @POST("api/users")
    fun registerUser(@Body request: RegisterRequest): Call<RegisterResponse>

    /**
     * code is sent as typed, leading zeros included: 0123 stays 0123.
     */
    @GET("api/user/codes/{code}/identifier-type")
    fun getIdentifierType(@Path("code") code: String): Call<CheckLoginCodeResponse>

    @POST("api/user/codes")
    fun loginWithCode(@Body request: CodeLoginRequest): Call<CodeLoginResponse>

    /**
     * Like uploadSession, the untyped result leaves only the HTTP status usable without casting.
     */
    @POST("api/logs")
    fun sendLogs(@Body body: SendCalbevoLogsRequest): Call<Any>

}
