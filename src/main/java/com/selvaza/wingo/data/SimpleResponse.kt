/*
 * Reports a success flag plus an optional, nullable message text.
 */
package com.selvaza.wingo.data

data class SimpleResponse(
    val success: Boolean,
    val message: String?
)
