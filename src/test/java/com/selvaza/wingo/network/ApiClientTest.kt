package com.selvaza.wingo.network

import com.selvaza.wingo.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Test
    fun settingsWithKeysLeftOutTakeTheDefaults() {
        TestBackend.serve("""{"webviewUrl":"https://w.example/","popupOkRedirect":1,"maintenanceMode":0}""")
        val s = runBlocking { ApiClient.api.getSettings() }.body()!!.data!!
        assertEquals("https://w.example/", s.webviewUrl)
        assertTrue(s.popupOkRedirect)
        assertFalse(s.maintenanceMode)
        assertTrue(s.predictionDefaultOn)
        assertEquals(10, s.lowBalanceThreshold)
        assertEquals("?", s.infoButtonText)
    }

    @Test
    fun settingsWithNullValuesTakeTheDefaults() {
        TestBackend.serve("""{"webviewUrl":"https://w.example/","infoButtonText":null,"lowBalanceThreshold":null}""")
        val s = runBlocking { ApiClient.api.getSettings() }.body()!!.data!!
        assertEquals("https://w.example/", s.webviewUrl)
        assertEquals("?", s.infoButtonText)
        assertEquals(10, s.lowBalanceThreshold)
    }

    @Test
    fun postSendsDeviceIdAsFormField() {
        TestBackend.serve("{}")
        assertTrue(runBlocking { ApiClient.api.trackInstall("dev 1") }.body()!!.success)
        assertEquals(listOf("track_install.php device_id=dev%201"), TestBackend.requests)
    }
}
