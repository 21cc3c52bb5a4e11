/*
 * Holds one immutable set of app settings: page URLs, popup and voice texts, a low-balance
 * threshold with its balance selector, and on/off switches.
 */
package com.selvaza.wingo.data

/**
 * No field is nullable or has a default, so every value must be given when an instance is built.
 */
data class AppSettings(
    val webviewUrl: String,
    val voiceText: String,
    val whatsappUrl: String,
    val wingoScanUrl: String,
    val depositVoiceText: String,
    val infoButtonUrl: String,
    val infoButtonText: String,
    val whatsappButtonText: String,
    val lossRecoveryText: String,
    val shareApkText: String,
    val depositUrl: String,
    val depositPopupText: String,
    val lowBalanceUrl: String,
    val lowBalanceThreshold: Int,
    val balanceSelector: String,
    val lowBalancePopupText: String,
    val lowBalanceVoiceText: String,
    val loginPageUrl: String,
    val loginRedirectPopupText: String,
    val popupOkRedirect: Boolean,
    val predictionDefaultOn: Boolean,
    val maintenanceMode: Boolean
)
