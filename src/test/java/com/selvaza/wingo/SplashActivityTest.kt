package com.selvaza.wingo

import com.selvaza.wingo.TestBackend.launchSplash
import com.selvaza.wingo.TestBackend.posted
import com.selvaza.wingo.TestBackend.serve
import com.selvaza.wingo.TestBackend.setOnline
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun release() {
        TestBackend.holdSettings = false
    }

    @Test
    fun installIsReportedOnce() {
        setOnline(true)
        serve("{}")
        launchSplash()
        launchSplash()
        assertEquals(1, posted("track_install").size)
    }

    @Test
    fun settingsReachMainActivity() {
        setOnline(true)
        serve("""{"webviewUrl":"https://site.example/#/home","whatsappButtonText":"Chat","infoButtonText":"i","lossRecoveryText":"Tricks"}""")
        val intent = launchSplash()
        TestBackend.holdSettings = true
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("https://site.example/#/home", main.binding.webView.url)
        assertEquals("Chat", main.binding.tvWhatsappButton.text.toString())
        assertEquals("i", main.binding.btnInfo.text.toString())
        assertEquals("Tricks", main.binding.tvLossRecoveryTricks.text.toString())
    }

    @Test
    fun offlineOpensNoInternet() {
        setOnline(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(NoInternetActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
