package com.selvaza.wingo

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selvaza.wingo.util.Prefs
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The backend of the tests: a MockWebServer on the address that the test build's api.base.url names. */
object TestBackend {
    private val server: MockWebServer by lazy {
        val url = HttpUrl.get(BuildConfig.API_BASE_URL)
        MockWebServer().apply { start(InetAddress.getByName(url.host()), url.port()) }
    }

    /** While true, get_settings waits (up to 5 s) before it answers. */
    @Volatile var holdSettings = false

    /** Each request as "path body". */
    val requests = CopyOnWriteArrayList<String>()

    /** Answers get_settings with these settings, or with HTTP 500 when null; check_registration with [registered]. */
    fun serve(settings: String?, registered: Boolean = false) {
        requests.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.substringAfterLast('/')
                requests.add(path + " " + request.body.readUtf8())
                if (path == "get_settings.php") waitWhileHeld()
                return when (path) {
                    "get_settings.php" -> if (settings == null) MockResponse().setResponseCode(500)
                        else MockResponse().setBody("""{"success":true,"data":$settings}""")
                    "check_registration.php" -> MockResponse().setBody("""{"success":true,"registered":$registered}""")
                    else -> MockResponse().setBody("""{"success":true}""")
                }
            }
        }
    }

    /** The network's part: each request is cut off, as when the network is down. */
    fun down() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        }
    }

    private fun waitWhileHeld() {
        val end = System.currentTimeMillis() + 5000
        while (holdSettings && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    fun posted(path: String) = requests.filter { it.startsWith(path) }

    /** The device's part: whether its active network has internet. */
    fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper until [done] holds, while the app's background calls finish. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        throw AssertionError("condition not reached")
    }

    /** Settings of a site at [SITE]home, with more keys given as JSON members. */
    fun settings(more: String = "") = """{"webviewUrl":"${SITE}home"${if (more.isEmpty()) "" else ",$more"}}"""

    const val SITE = "https://site.example/#/"

    /**
     * Starts MainActivity with the backend serving [settings] and waits until its start-up is done
     * (the main URL saved, as it is after settings with a webviewUrl and after the fallback).
     */
    fun launchMain(settings: String?, registered: Boolean = false): MainActivity {
        serve(settings, registered)
        setOnline(true)
        // The phone's part: an exception that escapes to the main thread ends the app (here, the test).
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { Prefs.getWebViewUrl(activity) != null }
        return activity
    }

    /** Launches SplashActivity and returns the intent it starts once it is done. */
    fun launchSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: Intent? = null
        idleUntil { started = shadowOf(splash).nextStartedActivity; started != null }
        return started!!
    }

    /** Lets the main looper and the app's background calls run for a while. */
    fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** The page's part: [url] loads and finishes, and so does each page loaded after it. */
    fun MainActivity.loadPage(url: String) {
        shadowOf(binding.webView).performSuccessfulPageLoadClientCallbacks()
        binding.webView.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page's part: answers the last JavaScript the app evaluated. */
    fun MainActivity.answerJs(value: String) {
        shadowOf(binding.webView).lastEvaluatedJavascriptCallback.onReceiveValue(value)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The texts of the popup that shows, or nothing. */
    fun popupTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        return views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
    }

    fun clickPopupOk() {
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>().single { it.text.toString() == "OK" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The speech engine's part: reports ready, then tells what was spoken last. */
    fun spoken(): String? {
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return null)
        if (tts.lastSpokenText == null) tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.lastSpokenText
    }
}
