/*
 * Carries a success flag, a separate registered flag and a nullable message.
 */
package com.selvaza.wingo.data

data class RegistrationStatusResponse(
    val success: Boolean,
    val registered: Boolean,
    val message: String?
)
