package com.selvaza.wingo

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvaza.wingo.TestBackend.SITE
import com.selvaza.wingo.TestBackend.answerJs
import com.selvaza.wingo.TestBackend.clickPopupOk
import com.selvaza.wingo.TestBackend.idleUntil
import com.selvaza.wingo.TestBackend.launchMain
import com.selvaza.wingo.TestBackend.loadPage
import com.selvaza.wingo.TestBackend.popupTexts
import com.selvaza.wingo.TestBackend.serve
import com.selvaza.wingo.TestBackend.settings
import com.selvaza.wingo.TestBackend.spoken
import com.selvaza.wingo.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainButtonsTest {

    @Test
    fun hackModeSwitchShowsPopupAndSavesMode() {
        val a = launchMain(settings())
        a.binding.swHackMode.isChecked = true
        assertTrue(popupTexts().contains(a.getString(R.string.hack_mode_on)))
        assertTrue(Prefs.getPredictionMode(a, false))
        a.binding.swHackMode.isChecked = false
        assertTrue(popupTexts().contains(a.getString(R.string.hack_mode_off)))
        assertFalse(Prefs.getPredictionMode(a, true))
    }

    @Test
    fun hackModeSwitchOnLowBalancePageSpringsBackWithWarning() {
        val a = launchMain(settings(""""lowBalanceUrl":"wallet/low","lowBalancePopupText":"Low!","lowBalanceVoiceText":"Recharge now""""))
        a.loadPage("${SITE}wallet/low")
        a.binding.swHackMode.isChecked = true
        assertFalse(a.binding.swHackMode.isChecked)
        assertFalse(Prefs.getPredictionMode(a, true))
        assertTrue(popupTexts().contains("Low!"))
        assertEquals("Recharge now", spoken())
    }

    @Test
    fun predictionButtonShowsInfoPopup() {
        val a = launchMain(settings())
        a.binding.btnPrediction.performClick()
        assertTrue(popupTexts().contains(a.getString(R.string.hack_mode_info)))
    }

    @Test
    fun shareAppSharesTheApkThroughTheFileProvider() {
        val a = launchMain(settings(""""shareApkText":"Wingo: share""""))
        a.binding.btnShareApp.performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.selvaza.wingo.fileprovider/cache/Wingo_%20share.apk", uri.toString())
        assertEquals(File(a.applicationInfo.sourceDir).length(), File(a.cacheDir, "Wingo_ share.apk").length())
    }

    @Test
    fun shareFailureShowsToast() {
        val a = launchMain(settings())
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).applicationInfo!!.sourceDir = "/missing.apk"
        a.binding.btnShareApp.performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Share failed"))
    }

    @Test
    fun whatsappButtonOpensWhatsappUrl() {
        val a = launchMain(settings(""""whatsappUrl":"https://wa.example/1""""))
        a.binding.fabWhatsapp.performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://wa.example/1", view.dataString)
    }

    @Test
    fun infoButtonLoadsItsPage() {
        val a = launchMain(settings(""""infoButtonUrl":"${SITE}info""""))
        a.binding.btnInfo.performClick()
        assertEquals("${SITE}info", a.binding.webView.url)
    }

    @Test
    fun infoButtonLoadsHtmlAsDataAndBlankShowsPopup() {
        val a = launchMain(settings(""""infoButtonUrl":"<div>Help</div>""""))
        a.binding.btnInfo.performClick()
        assertEquals("<div>Help</div>", shadowOf(a.binding.webView).lastLoadDataWithBaseURL.data)
        val b = launchMain(settings())
        b.binding.btnInfo.performClick()
        assertTrue(popupTexts().contains(b.getString(R.string.info_dialog_message)))
    }

    @Test
    fun pullToRefreshLoadsTheNewSettingsAndOutlivesNetworkDown() {
        val a = launchMain(settings())
        serve("""{"webviewUrl":"${SITE}new"}""")
        val refresh = {
            a.binding.swipeRefresh.isRefreshing = true
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(a.binding.swipeRefresh, "mListener").onRefresh()
        }
        refresh()
        idleUntil { a.binding.webView.url == "${SITE}new" }
        assertFalse(a.binding.swipeRefresh.isRefreshing)
        TestBackend.down()
        refresh()
        idleUntil { !a.binding.swipeRefresh.isRefreshing }
        assertEquals("${SITE}new", a.binding.webView.url)
    }

    @Test
    fun backHidesOverlayThenFinishes() {
        val a = launchMain(settings())
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, a.binding.predictionOverlay.visibility)
        assertFalse(a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun backOnDepositPageWithLowBalanceLoadsDepositAgain() {
        val a = launchMain(settings(""""depositUrl":"${SITE}wallet/Recharge","balanceSelector":".bal""""))
        a.binding.predictionOverlay.visibility = View.GONE
        a.loadPage("${SITE}wallet/Recharge?step=2")
        a.onBackPressedDispatcher.onBackPressed()
        a.answerJs("\"3\"")
        assertEquals("${SITE}wallet/Recharge", a.binding.webView.url)
        assertFalse(a.isFinishing)
    }

    @Test
    fun popupOkWithoutOwnActionLoadsMainUrl() {
        val a = launchMain(settings(""""popupOkRedirect":1"""))
        a.loadPage("${SITE}other")
        a.binding.btnPrediction.performClick()
        clickPopupOk()
        assertEquals("${SITE}home", a.binding.webView.url)
    }

    private fun touch(a: MainActivity, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        a.binding.root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun predictionOverlayHidesByButtonsAndTapOutside() {
        for (hide in listOf<(MainActivity) -> Unit>(
            { it.binding.btnPredictionHide.performClick() },
            { it.binding.btnPredictionExit.performClick() },
            { touch(it, MotionEvent.ACTION_DOWN, 1f, 1f); touch(it, MotionEvent.ACTION_UP, 1f, 1f) },
        )) {
            val a = launchMain(settings())
            assertEquals(View.VISIBLE, a.binding.predictionOverlay.visibility)
            hide(a)
            assertEquals(View.GONE, a.binding.predictionOverlay.visibility)
        }
    }

    @Test
    fun predictionCardCanBeDragged() {
        val a = launchMain(settings())
        val card = a.binding.predictionCardBox
        val loc = IntArray(2).also { card.getLocationOnScreen(it) }
        val x = loc[0] + card.width / 2f
        val y = loc[1] + 2f
        touch(a, MotionEvent.ACTION_DOWN, x, y)
        touch(a, MotionEvent.ACTION_MOVE, x + 30f, y + 40f)
        touch(a, MotionEvent.ACTION_UP, x + 30f, y + 40f)
        assertNotEquals(0f, card.translationX)
        assertEquals(40f, card.translationY)
        assertEquals(View.VISIBLE, a.binding.predictionOverlay.visibility)
    }
}
