package com.selvaza.wingo

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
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
                return when (path) {
                    "get_settings.php" -> if (holdSettings && waitForRelease()) MockResponse().setResponseCode(500)
                        else if (settings == null) MockResponse().setResponseCode(500)
                        else MockResponse().setBody("""{"success":true,"data":$settings}""")
                    "check_registration.php" -> MockResponse().setBody("""{"success":true,"registered":$registered}""")
                    else -> MockResponse().setBody("""{"success":true}""")
                }
            }
        }
    }

    private fun waitForRelease(): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (holdSettings && System.currentTimeMillis() < end) Thread.sleep(5)
        return false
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

    /** Starts MainActivity with the backend serving [settings] and waits until it applied them. */
    fun launchMain(settings: String?, registered: Boolean = false, intent: Intent? = null): MainActivity {
        serve(settings, registered)
        setOnline(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idleUntil { requests.any { it.startsWith("get_settings") } }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
