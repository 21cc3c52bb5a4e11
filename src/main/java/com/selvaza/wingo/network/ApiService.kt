/*
 * Declares the backend endpoints as suspend functions, with paths relative to the base URL.
 * ApiClient builds the implementation with its Gson converter. Each POST sends the device id as a
 * single form-encoded device_id field.
 */
package com.selvaza.wingo.network

import com.selvaza.wingo.data.RegistrationStatusResponse
import com.selvaza.wingo.data.SettingsResponse
import com.selvaza.wingo.data.SimpleResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    /**
     * Returning Response lets callers check the HTTP status before reading the body, because
     * Retrofit does not throw on non-2xx replies.
     */
    @GET("api/get_settings.php")
    suspend fun getSettings(): Response<SettingsResponse>

    @FormUrlEncoded
    @POST("api/track_install.php")
    suspend fun trackInstall(@Field("device_id") deviceId: String): Response<SimpleResponse>

    @FormUrlEncoded
    @POST("api/mark_registration.php")
    suspend fun markRegistration(@Field("device_id") deviceId: String): Response<SimpleResponse>

    @FormUrlEncoded
    @POST("api/check_registration.php")
    suspend fun checkRegistration(@Field("device_id") deviceId: String): Response<RegistrationStatusResponse>
}
