package com.selvaza.wingo.network

import com.selvaza.wingo.BuildConfig
import com.selvaza.wingo.data.AppSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Shared network setup for the app. The Retrofit service is built only when api is first used.
 */
object ApiClient {

    /**
     * Retrofit requires a base URL that ends with a slash. The relative paths in ApiService
     * resolve under it, so "api/get_settings.php" becomes ".../php/api/get_settings.php".
     */
    private val baseUrl: String
        get() {
            return BuildConfig.API_BASE_URL
        }

    /**
     * Connect, read and write each fail after 30 seconds without progress.
     */
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // Accepts JSON booleans or numbers (non-zero = true); anything else falls back to the default.
    private fun readBoolLenient(obj: JsonObject, key: String, default: Boolean): Boolean {
        val v = obj.get(key)
        return when {
            v == null -> default
            v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> v.asBoolean
            // A number like 1 or 2 reads as true and 0 as false. asInt truncates first, so 0.5
            // also reads as false.
            v.isJsonPrimitive && v.asJsonPrimitive.isNumber -> v.asInt != 0
            else -> default
        }
    }

    /**
     * Lenient mode accepts loosely formed JSON. The AppSettings adapter fills every absent key
     * (or null value) with a default, so a partial settings object still parses.
     */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapter(AppSettings::class.java, JsonDeserializer { json, _, _ ->
            val o = JsonObject().also { c -> json.asJsonObject.entrySet().forEach { (k, v) -> if (!v.isJsonNull) c.add(k, v) } }
            // An absent or null key takes the default on its right. Note that an absent maintenanceMode or
            // predictionDefaultOn counts as true, and an absent lowBalanceThreshold becomes 10.
            AppSettings(
                webviewUrl = o["webviewUrl"]?.asString ?: "",
                voiceText = o["voiceText"]?.asString ?: "",
                whatsappUrl = o["whatsappUrl"]?.asString ?: "",
                wingoScanUrl = o["wingoScanUrl"]?.asString ?: "",
                depositVoiceText = o["depositVoiceText"]?.asString ?: "",
                infoButtonUrl = o["infoButtonUrl"]?.asString ?: "",
                infoButtonText = o["infoButtonText"]?.asString ?: "?",
                whatsappButtonText = o["whatsappButtonText"]?.asString ?: "WhatsApp",
                lossRecoveryText = o["lossRecoveryText"]?.asString ?: "Loss Recovery Tricks",
                shareApkText = o["shareApkText"]?.asString ?: "Share App",
                // Deposit popup
                depositUrl = o["depositUrl"]?.asString ?: "",
                depositPopupText = o["depositPopupText"]?.asString ?: "Please complete your deposit to continue.",
                // Low Balance Popup
                lowBalanceUrl = o["lowBalanceUrl"]?.asString ?: "",
                lowBalanceThreshold = o["lowBalanceThreshold"]?.asInt ?: 10,
                balanceSelector = o["balanceSelector"]?.asString ?: "",
                lowBalancePopupText = o["lowBalancePopupText"]?.asString ?: "Your balance is low. Please recharge to continue.",
                lowBalanceVoiceText = o["lowBalanceVoiceText"]?.asString ?: "Your balance is low. Please recharge to continue.",
                // Login redirect popup
                loginPageUrl = o["loginPageUrl"]?.asString ?: "",
                loginRedirectPopupText = o["loginRedirectPopupText"]?.asString ?: "Please use the app from the main page.",
                // Enforcement flags
                popupOkRedirect = readBoolLenient(o, "popupOkRedirect", false),
                predictionDefaultOn = readBoolLenient(o, "predictionDefaultOn", true),
                maintenanceMode = readBoolLenient(o, "maintenanceMode", true)
            )
        })
        .create()

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first callers share one ApiService.
     */
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
