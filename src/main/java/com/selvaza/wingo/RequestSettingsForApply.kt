package com.selvaza.wingo

import com.selvaza.wingo.data.SettingsResponse
import com.selvaza.wingo.network.ApiClient
import retrofit2.Response

/**
 * Returns the raw Response, so the caller must check status and body.
 */
private suspend fun requestSettingsForApply(): Response<SettingsResponse> {
        return ApiClient.api.getSettings()
    }
