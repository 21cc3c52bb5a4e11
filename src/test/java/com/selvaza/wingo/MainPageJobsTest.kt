package com.selvaza.wingo

import android.view.View
import com.selvaza.wingo.TestBackend.SITE
import com.selvaza.wingo.TestBackend.answerJs
import com.selvaza.wingo.TestBackend.clickPopupOk
import com.selvaza.wingo.TestBackend.idleUntil
import com.selvaza.wingo.TestBackend.later
import com.selvaza.wingo.TestBackend.launchMain
import com.selvaza.wingo.TestBackend.loadPage
import com.selvaza.wingo.TestBackend.popupTexts
import com.selvaza.wingo.TestBackend.posted
import com.selvaza.wingo.TestBackend.settings
import com.selvaza.wingo.TestBackend.settle
import com.selvaza.wingo.TestBackend.spoken
import com.selvaza.wingo.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainPageJobsTest {

    private val lowBalance = """"lowBalanceUrl":"AllLotteryGames","lowBalancePopupText":"Low!","lowBalanceVoiceText":"Recharge now","depositUrl":"${SITE}wallet/Recharge""""

    @Test
    fun settingsAtStartAreShownAndSaved() {
        val a = launchMain(settings(""""whatsappUrl":"https://wa.example/1","whatsappButtonText":"Chat","infoButtonText":"i","lossRecoveryText":"Tricks""""))
        assertEquals("${SITE}home", a.binding.webView.url)
        assertEquals("Chat", a.binding.tvWhatsappButton.text.toString())
        assertEquals("i", a.binding.btnInfo.text.toString())
        assertEquals("Tricks", a.binding.tvLossRecoveryTricks.text.toString())
        assertEquals("${SITE}home", Prefs.getWebViewUrl(a))
        assertEquals("https://wa.example/1", Prefs.getWhatsAppUrl(a))
    }

    @Test
    fun failedSettingsToastAndLoadTheDefaults() {
        val a = launchMain(null)
        assertEquals("API: settings load failed", ShadowToast.getTextOfLatestToast())
        val default = "https://www.app-site.example/#/register?invitationCode=00000000000"
        assertEquals(default, a.binding.webView.url)
        assertEquals(default, Prefs.getWebViewUrl(a))
        assertEquals("https://wa.me/15550100000", Prefs.getWhatsAppUrl(a))
    }

    @Test
    fun leavingTheRegisterPageMarksRegistrationOnce() {
        val a = launchMain(settings())
        a.loadPage("${SITE}register")
        a.loadPage("${SITE}home")
        idleUntil { posted("mark_registration").isNotEmpty() }
        settle()
        a.loadPage("${SITE}signup")
        a.loadPage("${SITE}home")
        settle()
        assertEquals(listOf("mark_registration.php device_id=" + Prefs.getOrCreateDeviceId(a)), posted("mark_registration"))
    }

    @Test
    fun unregisteredDeviceOnLoginPageIsSentToMainUrlWithPopup() {
        val a = launchMain(settings(""""loginPageUrl":"#/login","popupOkRedirect":1,"loginRedirectPopupText":"Use the main page""""))
        a.loadPage("${SITE}login")
        assertEquals("${SITE}home", a.binding.webView.url)
        later(700)
        assertTrue(popupTexts().contains("Use the main page"))
    }

    @Test
    fun registeredDeviceStaysOnLoginPage() {
        val a = launchMain(settings(""""loginPageUrl":"#/login","popupOkRedirect":1"""), registered = true)
        a.loadPage("${SITE}login")
        assertEquals("${SITE}login", a.binding.webView.url)
    }

    @Test
    fun lowBalanceUrlOnLotteryPageWarnsAndOkLoadsDeposit() {
        val a = launchMain(settings(lowBalance))
        a.binding.swHackMode.isChecked = true
        a.loadPage("${SITE}home/AllLotteryGames/WinGo_1M")
        assertTrue(popupTexts().contains("Low!"))
        assertEquals("Recharge now", spoken())
        assertFalse(a.binding.swHackMode.isChecked)
        assertFalse(Prefs.getPredictionMode(a, true))
        assertEquals(View.GONE, a.binding.predictionOverlay.visibility)
        later(1500)
        a.answerJs("\"20240001|00:25\"")
        assertEquals(View.GONE, a.binding.wingoOverlay.visibility)
        assertEquals("--", a.binding.tvWingoRandomResult.text.toString())
        clickPopupOk()
        assertEquals("${SITE}wallet/Recharge", a.binding.webView.url)
    }

    @Test
    fun lowBalanceFromPageWarns() {
        val a = launchMain(settings(""""balanceSelector":".bal","lowBalanceThreshold":10,"lowBalanceVoiceText":"Recharge now""""))
        a.binding.swHackMode.isChecked = true
        a.loadPage("${SITE}home/WinGo_1M")
        a.answerJs("\"10.00\"")
        assertTrue(popupTexts().contains("Your balance is low. Please recharge to continue."))
        assertEquals("Recharge now", spoken())
        assertFalse(a.binding.swHackMode.isChecked)
    }

    @Test
    fun balanceAboveThresholdShowsNoPopup() {
        val a = launchMain(settings(""""balanceSelector":".bal","lowBalanceThreshold":10"""))
        a.loadPage("${SITE}home/WinGo_1M")
        a.answerJs("\"10.01\"")
        assertEquals(emptyList<String>(), popupTexts())
        assertEquals(a.getString(R.string.hack_mode), a.binding.btnPrediction.text.toString())
    }

    @Test
    fun wingoOverlayShowsEachPollAndHidesOnLeaving() {
        val a = launchMain(settings(""""wingoScanUrl":"WinGo""""))
        a.loadPage("${SITE}home/WinGo_1M")
        assertEquals(View.VISIBLE, a.binding.wingoOverlay.visibility)
        later(1500)
        a.answerJs("\"20240001|00:25\"")
        assertEquals("Period: 20240001", a.binding.tvWingoPeriodId.text.toString())
        assertEquals("Time left: 00:25", a.binding.tvWingoTimeLeft.text.toString())
        val result = a.binding.tvWingoRandomResult.text.toString()
        assertTrue(result == "BIG" || result == "SMALL")
        repeat(5) {
            later(1000)
            a.answerJs("\"20240001|00:2$it\"")
            assertEquals(result, a.binding.tvWingoRandomResult.text.toString())
        }
        assertEquals("Time left: 00:24", a.binding.tvWingoTimeLeft.text.toString())
        a.loadPage("${SITE}home")
        later(3000)
        assertEquals(View.GONE, a.binding.wingoOverlay.visibility)
    }

    @Test
    fun depositPageShowsPopupAndVoiceOnceUntilAnotherPage() {
        val a = launchMain(settings(""""depositUrl":"${SITE}wallet/Recharge","depositPopupText":"Pay now","depositVoiceText":"Deposit please""""))
        a.loadPage("${SITE}wallet/Recharge")
        assertTrue(popupTexts().contains("Pay now"))
        assertEquals("Deposit please", spoken())
        a.loadPage("${SITE}wallet/Recharge")
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        a.loadPage("${SITE}home")
        a.loadPage("${SITE}wallet/Recharge")
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun blankDepositUrlMakesAnyDepositPathADepositPage() {
        val a = launchMain(settings())
        a.loadPage("${SITE}user/Deposit")
        assertTrue(popupTexts().contains(a.getString(R.string.deposit_voice_message)))
    }
}
