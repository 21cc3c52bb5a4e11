/*
 * Keeps the device's own values in one private SharedPreferences file: a device id, an
 * install-reported flag, the prediction mode and three URLs. Every accessor reopens the file by
 * name, so the calls share state only through that file. Writes use apply(), which stores
 * asynchronously, and URL setters trim their input so the getters can treat blank values as unset.
 */
package com.selvaza.wingo.util

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object Prefs {
    private const val NAME = "fantasy_prefs"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_PREDICTION_MODE = "prediction_mode"
    private const val KEY_INSTALL_REPORTED = "install_reported"
    private const val KEY_WEBVIEW_URL = "custom_webview_url"
    private const val KEY_WHATSAPP_URL = "custom_whatsapp_url"
    private const val KEY_WINGO_SCAN_URL = "wingo_scan_url"

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Returns the stored id if there is one; otherwise it saves a new random UUID and returns it,
     * so later calls return the same string.
     */
    fun getOrCreateDeviceId(ctx: Context): String {
        val p = prefs(ctx)
        val current = p.getString(KEY_DEVICE_ID, null)
        if (current != null) return current
        val id = UUID.randomUUID().toString()
        // apply() updates the in-memory preferences at once, so reads made right after this line
        // in the same process already see the new id.
        p.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    fun isInstallReported(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_INSTALL_REPORTED, false)
    fun setInstallReported(ctx: Context) = prefs(ctx).edit().putBoolean(KEY_INSTALL_REPORTED, true).apply()

    /**
     * A stored choice always wins; defaultOn applies only until setPredictionMode has been called
     * once.
     */
    fun getPredictionMode(ctx: Context, defaultOn: Boolean): Boolean =
        prefs(ctx).getBoolean(KEY_PREDICTION_MODE, defaultOn)

    fun setPredictionMode(ctx: Context, on: Boolean) =
        prefs(ctx).edit().putBoolean(KEY_PREDICTION_MODE, on).apply()

    /** Returns null when no URL is stored or the stored one is blank. */
    fun getWebViewUrl(ctx: Context): String? =
        prefs(ctx).getString(KEY_WEBVIEW_URL, null)?.ifBlank { null }

    /**
     * Trimming means that a URL of only spaces is stored as an empty string, which getWebViewUrl
     * then reads back as null.
     */
    fun setWebViewUrl(ctx: Context, url: String) =
        prefs(ctx).edit().putString(KEY_WEBVIEW_URL, url.trim()).apply()

    fun getWhatsAppUrl(ctx: Context): String? =
        prefs(ctx).getString(KEY_WHATSAPP_URL, null)?.ifBlank { null }

    fun setWhatsAppUrl(ctx: Context, url: String) =
        prefs(ctx).edit().putString(KEY_WHATSAPP_URL, url.trim()).apply()

    fun getWingoScanUrl(ctx: Context): String? =
        prefs(ctx).getString(KEY_WINGO_SCAN_URL, null)?.ifBlank { null }

    fun setWingoScanUrl(ctx: Context, url: String) =
        prefs(ctx).edit().putString(KEY_WINGO_SCAN_URL, url.trim()).apply()
}
