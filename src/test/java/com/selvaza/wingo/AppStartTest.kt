package com.selvaza.wingo

import android.content.Intent
import com.selvaza.wingo.TestBackend.launchMain
import com.selvaza.wingo.TestBackend.setOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun mainActivityOpensWithNetwork() {
        val activity = launchMain(TestBackend.settings())
        assertNotNull(activity.binding.webView.url)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun mainActivityOfflineOpensNoInternetAndFinishes() {
        setOnline(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(NoInternetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun retryStaysOfflineAndClosesOnline() {
        setOnline(false)
        val activity = Robolectric.buildActivity(NoInternetActivity::class.java, Intent()).setup().get()
        val retry = activity.findViewById<android.view.View>(R.id.btnRetry)!!
        retry.performClick()
        assertFalse(activity.isFinishing)
        setOnline(true)
        retry.performClick()
        assertTrue(activity.isFinishing)
    }
}
