/*
 * Pairs a success flag with settings that may be null.
 */
package com.selvaza.wingo.data

data class SettingsResponse(
    val success: Boolean,
    val data: AppSettings?
)
