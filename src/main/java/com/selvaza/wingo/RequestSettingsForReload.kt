package com.selvaza.wingo

import com.selvaza.wingo.data.SettingsResponse
import com.selvaza.wingo.network.ApiClient
import retrofit2.Response

/**
 * Same request as the apply path; the Response is returned unchecked.
 */
private suspend fun requestSettingsForReload(): Response<SettingsResponse> {
        return ApiClient.api.getSettings()
    }
