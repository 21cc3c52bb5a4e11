package com.selvaza.wingo

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start as a user would see it, against the backend that the build's api.base.url names
 * (see the README). Robolectric is the phone: this does the host's part and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        TestBackend.setOnline(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, TestBackend.launchSplash()).setup().get()
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val b = main.binding
        println("Showing:      " + main.javaClass.simpleName)
        println("WebView URL:  " + b.webView.url)
        println("Header:       " + listOf(b.btnPrediction, b.headerScroll, b.tvLossRecoveryTricks, b.btnInfo).joinToString(" | ") { it.text })
        println("WhatsApp:     " + b.tvWhatsappButton.text)
    }
}
