package com.selvaza.wingo

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.selvaza.wingo.databinding.ActivityMainBinding
import com.selvaza.wingo.network.ApiClient
import com.selvaza.wingo.util.NetworkUtil
import com.selvaza.wingo.util.Prefs
import java.io.File
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    private var webUrl = "https://www.app-site.example/#/register?invitationCode=00000000000"
    private var whatsappUrl = "https://wa.me/15550100000"
    private var wingoScanUrl = ""
    private var depositVoiceText = ""
    private var infoButtonUrl = ""
    private var infoButtonText = "?"
    private var whatsappButtonText = "WhatsApp"
    private var lossRecoveryText = ""
    private var shareApkText = "Share App"
    private var depositUrl = ""
    private var depositPopupText = ""
    private var lowBalanceUrl = ""
    private var lowBalanceThreshold = 10
    private var balanceSelector = ""
    private var lowBalancePopupText = ""
    private var lowBalanceVoiceText = ""
    private var loginPageUrl = ""
    private var loginRedirectPopupText = ""
    private var popupOkRedirect = false
    private var predictionDefaultOn = true
    private var maintenanceMode = false
    private var apiSettingsLoaded = false
    private var tts: TextToSpeech? = null
    private var depositPopupShown = false
    private var lastLowBalanceTriggerKey = ""
    private var lowBalanceDialogShowing = false
    private var lowBalanceByUrl = false
    private var lastKnownBalance: Double? = null

    private val predictionHandler = Handler(Looper.getMainLooper())
    private var predictionRunnable: Runnable? = null
    private val wingoHandler = Handler(Looper.getMainLooper())
    private var wingoPollRunnable: Runnable? = null
    private var lastWingoPeriodId = ""
    private var lastWingoRandomResult = "--"
    private var currentWingoPeriod = "—"
    private var currentWingoTime = "—"
    private var wasOnRegisterPage = false
    private var switchProgrammaticChange = false
    private var hackModeOn = false
    private var blockPredictionUiBecauseLowBalance = false
    private var lossRecoveryBlinkRunnable: Runnable? = null

    private fun isDepositPage(url: String): Boolean {
        val u = depositUrl.trim()
        if (u.isEmpty()) return url.contains("deposit", ignoreCase = true)
        if (url.contains(u, ignoreCase = true)) return true
        val hashPart = u.substringAfter('#', "")
        if (hashPart.isNotBlank()) {
            val hashWithPrefix = "#$hashPart"
            return url.contains(hashWithPrefix, ignoreCase = true) || url.contains(hashPart, ignoreCase = true)
        }
        return url.contains(u, ignoreCase = true)
    }

    private fun showDepositPopup() {
        val msg = depositPopupText.ifBlank { getString(R.string.deposit_voice_message) }
        showHeaderStylePopup(msg, onOk = { })
    }

    private fun isLoginPage(url: String): Boolean = loginPageUrl.trim().let { u -> u.isNotEmpty() && url.contains(u, ignoreCase = true) }
    private fun isRegisterPage(url: String): Boolean = url.contains("register", ignoreCase = true) || url.contains("signup", ignoreCase = true)
    private fun isLowBalancePage(url: String): Boolean = lowBalanceUrl.trim().let { u -> u.isNotEmpty() && url.contains(u, ignoreCase = true) }
    private fun looksLikeHtml(content: String): Boolean {
        val c = content.trim().lowercase()
        return c.contains("<html") || c.contains("<body") || c.contains("<div") || c.contains("<!doctype")
    }

    private fun isLotteryPage(url: String): Boolean = url.contains("lottery", ignoreCase = true)

    private fun showLowBalancePopup(forceRedirectToDeposit: Boolean = false) {
        if (lowBalanceDialogShowing) return
        lowBalanceDialogShowing = true
        val msg = lowBalancePopupText.ifBlank { "Balance low. Please recharge to continue." }
        val cur = binding.webView.url.orEmpty()
        var didRedirect = false
        val shouldRedirectToDeposit = forceRedirectToDeposit || urlMatchesWingoScan(cur)
        showHeaderStylePopup(
            msg,
            onOk = {
                didRedirect = true
                if (shouldRedirectToDeposit && depositUrl.isNotBlank()) binding.webView.loadUrl(depositUrl)
            },
            onDismiss = {
                lowBalanceDialogShowing = false
                if (!didRedirect && shouldRedirectToDeposit && depositUrl.isNotBlank()) binding.webView.loadUrl(depositUrl)
            },
            headerBgRes = R.drawable.popup_header_red,
            bodyBgRes = R.drawable.popup_body_bg_red,
            okBgRes = R.drawable.popup_ok_button_red_gradient,
            textColorRes = R.color.black,
            headerTextColor = Color.BLACK,
        )
    }

    /** Balance ≤ threshold: stop prediction/result UI and reset hack mode. */
    private fun applyLowBalanceNoPredictionUi() {
        blockPredictionUiBecauseLowBalance = true
        if (binding.predictionOverlay.visibility == View.VISIBLE) {
            binding.predictionOverlay.visibility = View.GONE
            cancelPredictionTimer()
        }
        binding.wingoOverlay.visibility = View.GONE
        stopWingoJsPolling()
        binding.tvWingoRandomResult.text = "--"
        binding.headerScroll.text = "--"
        switchProgrammaticChange = true
        binding.swHackMode.isChecked = false
        switchProgrammaticChange = false
        hackModeOn = false
        Prefs.setPredictionMode(this, false)
        binding.btnPrediction.text = getString(R.string.hack_mode)
    }

    /**
     * True when the balance is flagged low or the last known balance is at or below the threshold.
     */
    private fun isBalanceLowForPrediction(): Boolean {
        if (blockPredictionUiBecauseLowBalance) return true
        if (lowBalanceByUrl) return true
        val bal = lastKnownBalance ?: return false
        return bal <= lowBalanceThreshold
    }

    private fun getBalanceSelectors(): List<String> {
        return balanceSelector.split(",").map { it.trim() }.filter { it.isNotBlank() }
    }

    private fun buildBalanceExtractJs(): String {
        val selectors = getBalanceSelectors()
        if (selectors.isEmpty()) return ""
        val selectorsJson = org.json.JSONArray(selectors).toString()
        return """
            (function(){
                try {
                    var selectors = $selectorsJson;
                    for (var i = 0; i < selectors.length; i++) {
                        var s = selectors[i];
                        if (!s) continue;
                        var el = document.querySelector(s);
                        if (!el) continue;
                        var t = (el.innerText || el.textContent || '').replace(/[^0-9.]/g,'');
                        var n = parseFloat(t);
                        if (!isNaN(n)) return n.toString();
                    }
                    return '';
                } catch(e){
                    return '';
                }
            })();
        """.trimIndent()
    }

    /** Get current prediction period id from the page's period element. */
    private fun buildPeriodExtractJs(): String {
        return """
            (function(){
                try {
                    var selectors = ['.TimeLeft__C-id', '[class*="TimeLeft"][class*="id"]', '[class*="period"][class*="id"]'];
                    for (var i = 0; i < selectors.length; i++) {
                        var el = document.querySelector(selectors[i]);
                        if (!el) continue;
                        var t = (el.innerText || el.textContent || '').trim();
                        if (t && t !== '--' && t !== '—') return t;
                    }
                    return '';
                } catch(e){
                    return '';
                }
            })();
        """.trimIndent()
    }

    /** Period detect karke balance check; <= threshold hai to popup + voice + no prediction. Har period pe alag key ke sath. */
    private fun detectPeriodAndHandleLowBalance(view: WebView?) {
        if (view == null || isFinishing || isDestroyed) return
        val periodJs = buildPeriodExtractJs()
        val balanceJs = buildBalanceExtractJs()
        if (balanceJs.isBlank()) return
        view.evaluateJavascript(periodJs) { periodResult ->
            runOnUiThread {
                try {
                    var p = periodResult?.trim() ?: ""
                    if (p.startsWith("\"") && p.endsWith("\"") && p.length >= 2) {
                        p = p.substring(1, p.length - 1).replace("\\\"", "\"")
                    }
                    if (p.isBlank() || p == "--" || p == "\u2014") return@runOnUiThread
                    view.evaluateJavascript(balanceJs) { balResult ->
                        runOnUiThread {
                            try {
                                var b = balResult?.trim() ?: ""
                                if (b.startsWith("\"") && b.endsWith("\"") && b.length >= 2) {
                                    b = b.substring(1, b.length - 1).replace("\\\"", "\"")
                                }
                                val bal = b.toDoubleOrNull() ?: return@runOnUiThread
                                lastKnownBalance = bal
                                if (bal <= lowBalanceThreshold) {
                                    val key = "period_detect_$p"
                                    switchProgrammaticChange = true
                                    binding.swHackMode.isChecked = false
                                    switchProgrammaticChange = false
                                    hackModeOn = false
                                    Prefs.setPredictionMode(this, false)
                                    applyLowBalanceNoPredictionUi()
                                    if (lastLowBalanceTriggerKey != key) {
                                        val onDeposit = isDepositPage(binding.webView.url.orEmpty())
                                        if (!onDeposit) {
                                            lastLowBalanceTriggerKey = key
                                            showLowBalancePopup(forceRedirectToDeposit = true)
                                            playLowBalanceVoice()
                                        }
                                    }
                                }
                            } catch (_: Exception) { }
                        }
                    }
                } catch (_: Exception) { }
            }
        }
    }

    private fun updatePredictionButtonIdle() {
        binding.btnPrediction.text = getString(R.string.hack_mode)
    }

    private fun playLowBalanceVoice() {
        if (tts == null) {
            tts = TextToSpeech(this) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    tts?.language = Locale.US
                    tts?.setSpeechRate(0.85f)
                    speakLowBalanceMessage()
                }
            }
        } else speakLowBalanceMessage()
    }

    private fun speakLowBalanceMessage() {
        val msg = lowBalanceVoiceText.ifBlank { "Your balance is low. Please recharge to continue." }
        tts?.speak(msg, TextToSpeech.QUEUE_FLUSH, null, "low_balance_tts")
    }

    private var isRegisteredDevice = false
    private var deviceId = ""

    private fun showLoginRedirectPopup() {
        showHeaderStylePopup(loginRedirectPopupText.ifBlank { "Please use the app from the main page." })
    }

    private fun showHeaderStylePopup(
        message: String,
        onOk: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null,
        headerBgRes: Int = R.drawable.popup_header_green,
        bodyBgRes: Int = R.drawable.popup_body_bg,
        okBgRes: Int = R.drawable.popup_ok_button_green_gradient,
        textColorRes: Int = R.color.hacking_green,
        headerTextColor: Int = Color.BLACK,
    ) {
        val dm = resources.displayMetrics
        fun dp(v: Int) = (v * dm.density).toInt()

        val isRed = (headerBgRes == R.drawable.popup_header_red) ||
            (okBgRes == R.drawable.popup_ok_button_red_gradient) ||
            (okBgRes == R.drawable.popup_ok_button_red)
        val icFillRes = if (isRed) R.drawable.popup_icon_circle_red_gradient else R.drawable.popup_icon_circle_green_gradient
        val icText = if (isRed) "!" else "\u2713"

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
            setBackgroundResource(R.drawable.popup_card_bg_white)
            setPadding(dp(24), dp(18), dp(24), dp(18))
            elevation = dp(10).toFloat()
        }

        // Top circle icon
        val ic = TextView(this).apply {
            text = icText
            setTextColor(Color.WHITE)
            textSize = 26f
            setTypeface(Typeface.DEFAULT_BOLD)
            gravity = android.view.Gravity.CENTER
            setBackgroundResource(icFillRes)
            layoutParams = LinearLayout.LayoutParams(dp(70), dp(70)).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
        }
        content.addView(ic)

        // Header text (color based on popup type)
        val header = TextView(this).apply {
            text = getString(R.string.popup_title)
            setTextColor(headerTextColor)
            textSize = 20f
            setTypeface(null, Typeface.BOLD)
            gravity = android.view.Gravity.CENTER
            setPadding(0, dp(6), 0, dp(4))
        }
        content.addView(header)

        // Message
        val msg = TextView(this).apply {
            text = message
            setTextColor(resources.getColor(textColorRes, theme))
            textSize = 14f
            setPadding(0, 0, 0, dp(16))
            gravity = android.view.Gravity.CENTER
        }
        content.addView(msg)

        val okBtn = Button(this).apply {
            text = getString(android.R.string.ok)
            setTextColor(Color.WHITE)
            setBackgroundResource(okBgRes)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
            setPadding(dp(44), dp(10), dp(44), dp(10))
            minHeight = 0
        }
        content.addView(okBtn)

        val dialog = AlertDialog.Builder(this)
            .setView(content)
            .setCancelable(true)
            .create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setOnDismissListener { onDismiss?.invoke() }
        // Make popup 86% of the screen width
        dialog.setOnShowListener {
            val w = (dm.widthPixels * 0.86f).toInt()
            dialog.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
        okBtn.setOnClickListener {
            dialog.dismiss()
            when {
                onOk != null -> onOk.invoke()
                popupOkRedirect && webUrl.isNotBlank() -> binding.webView.loadUrl(webUrl)
            }
        }
    }

    private fun urlMatchesWingoScan(url: String?): Boolean {
        if (url == null) return false
        val cfg = wingoScanUrl.trim()
        if (cfg.isBlank()) return url.contains("wingo", ignoreCase = true)
        // If the configured value contains "wingo", match on that token; otherwise match on the configured value.
        val token = if (cfg.contains("wingo", ignoreCase = true)) "wingo" else cfg
        return url.contains(token, ignoreCase = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPrediction.text = getString(R.string.hack_mode)

        hideStatusBarFullScreen()

        webUrl = intent.getStringExtra("webview_url")
            ?: Prefs.getWebViewUrl(this)
            ?: webUrl
        whatsappUrl = intent.getStringExtra("whatsapp_url")
            ?: Prefs.getWhatsAppUrl(this)
            ?: whatsappUrl
        wingoScanUrl = intent.getStringExtra("wingo_scan_url") ?: Prefs.getWingoScanUrl(this) ?: ""
        depositVoiceText = intent.getStringExtra("deposit_voice_text") ?: ""
        infoButtonUrl = intent.getStringExtra("info_button_url") ?: ""
        infoButtonText = intent.getStringExtra("info_button_text") ?: "?"
        whatsappButtonText = intent.getStringExtra("whatsapp_button_text") ?: "WhatsApp"
        lossRecoveryText = intent.getStringExtra("loss_recovery_text") ?: ""
        shareApkText = intent.getStringExtra("share_apk_text") ?: "Share App"
        depositUrl = intent.getStringExtra("deposit_url") ?: ""
        depositPopupText = intent.getStringExtra("deposit_popup_text") ?: ""
        lowBalanceUrl = intent.getStringExtra("low_balance_url") ?: ""
        lowBalanceThreshold = intent.getIntExtra("low_balance_threshold", 10)
        balanceSelector = intent.getStringExtra("balance_selector") ?: ""
        lowBalancePopupText = intent.getStringExtra("low_balance_popup_text") ?: ""
        lowBalanceVoiceText = intent.getStringExtra("low_balance_voice_text") ?: ""
        loginPageUrl = intent.getStringExtra("login_page_url") ?: ""
        loginRedirectPopupText = intent.getStringExtra("login_redirect_popup_text") ?: ""
        popupOkRedirect = intent.getBooleanExtra("popup_ok_redirect", false)
        predictionDefaultOn = intent.getBooleanExtra("prediction_default_on", true)
        maintenanceMode = intent.getBooleanExtra("maintenance_mode", false)
        deviceId = Prefs.getOrCreateDeviceId(this)

        if (!NetworkUtil.isOnline(this)) {
            startActivity(Intent(this, NoInternetActivity::class.java))
            finish()
            return
        }

        setupHeader()
        setupPredictionOverlay()
        setupWebView()
        setupBackHandler()
        lifecycleScope.launch {
            checkRegistrationStatus()
            apiSettingsLoaded = false
            applySettingsFromApi()
            if (!apiSettingsLoaded) {
                webUrl = "https://www.app-site.example/#/register?invitationCode=00000000000"
                whatsappUrl = "https://wa.me/15550100000"
                Prefs.setWebViewUrl(this@MainActivity, webUrl)
                Prefs.setWhatsAppUrl(this@MainActivity, whatsappUrl)
                runOnUiThread { binding.webView.loadUrl(webUrl) }
            }
        }
    }

    private fun setupHeader() {
        binding.headerCard.isClickable = true
        binding.headerCard.isFocusable = true
        binding.tvWhatsappButton.text = whatsappButtonText.ifBlank { getString(R.string.whatsapp) }
        binding.tvLossRecoveryTricks.text = lossRecoveryText.ifBlank { getString(R.string.loss_recovery_tricks) }
        binding.btnInfo.text = infoButtonText.ifBlank { "?" }
        binding.btnPrediction.setOnClickListener {
            showHeaderStylePopup(getString(R.string.hack_mode_info))
        }
        hackModeOn = false
        Prefs.setPredictionMode(this, false)
        switchProgrammaticChange = true
        binding.swHackMode.isChecked = hackModeOn
        switchProgrammaticChange = false
        binding.swHackMode.setOnCheckedChangeListener { _, isChecked ->
            if (switchProgrammaticChange) return@setOnCheckedChangeListener
            val lowNow = isBalanceLowForPrediction() || isLowBalancePage(binding.webView.url.orEmpty())
            if (lowNow) {
                switchProgrammaticChange = true
                binding.swHackMode.isChecked = false
                switchProgrammaticChange = false
                hackModeOn = false
                Prefs.setPredictionMode(this, false)
                applyLowBalanceNoPredictionUi()
                showLowBalancePopup()
                playLowBalanceVoice()
                return@setOnCheckedChangeListener
            }
            hackModeOn = isChecked
            Prefs.setPredictionMode(this, isChecked)
            showHeaderStylePopup(getString(if (isChecked) R.string.hack_mode_on else R.string.hack_mode_off))
        }
        binding.btnShareApp.setOnClickListener { shareAppApk() }
        binding.fabWhatsapp.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl)))
        }
        binding.btnInfo.setOnClickListener {
            if (infoButtonUrl.isNotBlank()) {
                if (looksLikeHtml(infoButtonUrl)) {
                    binding.webView.loadDataWithBaseURL(
                        if (webUrl.isNotBlank()) webUrl else null,
                        infoButtonUrl,
                        "text/html",
                        "utf-8",
                        null
                    )
                } else {
                    binding.webView.loadUrl(infoButtonUrl)
                }
            } else showHeaderStylePopup(getString(R.string.info_dialog_message))
        }
        // Keep the loss recovery tricks text blinking
        startLossRecoveryTextBlink()
    }

    private fun startLossRecoveryTextBlink() {
        lossRecoveryBlinkRunnable = object : Runnable {
            override fun run() {
                // Stop blinking once the view is no longer attached
                if (!binding.root.isAttachedToWindow) return
                binding.tvLossRecoveryTricks.visibility =
                    if (binding.tvLossRecoveryTricks.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                binding.root.postDelayed(this, 2000)
            }
        }.also {
            binding.root.postDelayed(it, 2000)
        }
    }

    private fun hideStatusBarFullScreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, binding.root)
        controller.hide(androidx.core.view.WindowInsetsCompat.Type.statusBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun setupPredictionOverlay() {
        setupDraggablePredictionBox()
        binding.btnPredictionHide.setOnClickListener {
            binding.predictionOverlay.visibility = View.GONE
            cancelPredictionTimer()
        }
        binding.btnPredictionExit.setOnClickListener {
            binding.predictionOverlay.visibility = View.GONE
            cancelPredictionTimer()
        }
    }

    private fun startCountdown() {
        predictionRunnable?.let { predictionHandler.removeCallbacks(it) }
        predictionRunnable = Runnable {
            if (binding.predictionOverlay.visibility != View.VISIBLE) return@Runnable
            binding.predictionOverlayTime.text = getString(R.string.time_left_label) + " " + currentWingoTime
            predictionHandler.postDelayed(predictionRunnable!!, 1000)
        }
        predictionHandler.postDelayed(predictionRunnable!!, 1000)
    }

    private var dragStartX = 0f
    private var dragStartY = 0f
    private var cardStartX = 0f
    private var cardStartY = 0f
    private var isDragging = false
    private var touchStartedOnCard = false

    private fun setupDraggablePredictionBox() {
        val card = binding.predictionCardBox
        val overlay = binding.predictionOverlay
        /** Card ke andar touch ho to drag; outside touch pe result box band. */
        var insideCardX0 = 0
        var insideCardY0 = 0
        overlay.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartedOnCard = false
                    val loc = IntArray(2)
                    card.getLocationOnScreen(loc)
                    insideCardX0 = loc[0]
                    insideCardY0 = loc[1]
                    val insideCard = event.rawX >= insideCardX0 && event.rawX <= insideCardX0 + card.width &&
                        event.rawY >= insideCardY0 && event.rawY <= insideCardY0 + card.height
                    if (insideCard) {
                        touchStartedOnCard = true
                        dragStartX = event.rawX
                        dragStartY = event.rawY
                        cardStartX = card.translationX
                        cardStartY = card.translationY
                        isDragging = false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!touchStartedOnCard) return@setOnTouchListener false
                    val dx = event.rawX - dragStartX
                    val dy = event.rawY - dragStartY
                    if (!isDragging && (dx * dx + dy * dy) > 100f) isDragging = true
                    if (isDragging) {
                        var x = cardStartX + dx
                        var y = cardStartY + dy
                        val maxX = (overlay.width - card.width) / 2f
                        val maxY = (overlay.height - card.height) / 2f
                        x = x.coerceIn(-maxX, maxX)
                        y = y.coerceIn(-maxY, maxY)
                        card.translationX = x
                        card.translationY = y
                        return@setOnTouchListener true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!touchStartedOnCard && !isDragging) {
                        binding.predictionOverlay.visibility = View.GONE
                        cancelPredictionTimer()
                    }
                    touchStartedOnCard = false
                    isDragging = false
                }
            }
            false
        }
    }

    private fun cancelPredictionTimer() {
        predictionRunnable?.let { predictionHandler.removeCallbacks(it) }
        predictionRunnable = null
    }

    private fun setupWebView() {
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.domStorageEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            setBackgroundColor(Color.TRANSPARENT)
            isVerticalScrollBarEnabled = true
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        }
        binding.swipeRefresh.setOnRefreshListener {
            fetchSettingsAndReloadWebView()
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                binding.progressBar.progress = newProgress
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.swipeRefresh.isRefreshing = false
                val finishedUrl = url.orEmpty()

                // Add extra bottom padding to the page
                view?.evaluateJavascript("""
                    (function(){
                        var b = document.body;
                        var d = document.documentElement;
                        if (b) b.style.paddingBottom = '40px';
                        if (d && d !== b) d.style.paddingBottom = '40px';
                    })();
                """.trimIndent(), null)

                if (!isRegisteredDevice && popupOkRedirect && loginPageUrl.isNotBlank() && isLoginPage(finishedUrl)) {
                    binding.webView.loadUrl(webUrl)
                    binding.root.postDelayed({ showLoginRedirectPopup() }, 600)
                    return
                }
                val isNowOnRegister = isRegisterPage(finishedUrl)
                if (wasOnRegisterPage && !isNowOnRegister && !isLoginPage(finishedUrl) && !finishedUrl.startsWith("about:", true)) {
                    lifecycleScope.launch { markRegistrationComplete() }
                }
                wasOnRegisterPage = isNowOnRegister

                // Deposit page: show popup and play voice once, until another page is loaded
                if (!finishedUrl.isNullOrBlank() && isDepositPage(finishedUrl)) {
                    if (!depositPopupShown) {
                        depositPopupShown = true
                        playDepositPageVoice()
                        showDepositPopup()
                    }
                } else if (!finishedUrl.isNullOrBlank() && !finishedUrl.startsWith("about:", true)) {
                    depositPopupShown = false
                    lastLowBalanceTriggerKey = ""
                    lowBalanceDialogShowing = false
                    blockPredictionUiBecauseLowBalance = false
                }

                if (!isDepositPage(finishedUrl)) {
                    val isWingoPage = urlMatchesWingoScan(finishedUrl)
                    val isLotteryLikePage = isLotteryPage(finishedUrl)
                    val redirectKey = finishedUrl.substringBefore('?').trimEnd('/')

                    // First: detect current period on this page, then check the balance.
                    detectPeriodAndHandleLowBalance(view)

                    // 1) On the configured low-balance URL page, show the popup once per page.
                    lowBalanceByUrl =
                        lowBalanceUrl.isNotBlank() && isLowBalancePage(finishedUrl)
                    if (lowBalanceByUrl && (isWingoPage || isLotteryLikePage)) {
                        if (!isDepositPage(binding.webView.url.orEmpty())) {
                            applyLowBalanceNoPredictionUi()
                        }
                        if (lastLowBalanceTriggerKey != redirectKey) {
                            lastLowBalanceTriggerKey = redirectKey
                            if (!isDepositPage(binding.webView.url.orEmpty())) {
                                showLowBalancePopup(forceRedirectToDeposit = isLotteryLikePage)
                                playLowBalanceVoice()
                            }
                        }
                    } else {
                        // 2) Dynamic balance check using balanceSelector
                        if (balanceSelector.isNotBlank()) {
                        val js = buildBalanceExtractJs()
                        if (js.isBlank()) return
                            view?.evaluateJavascript(js) { result ->
                                runOnUiThread {
                                    if (isFinishing || isDestroyed) return@runOnUiThread
                                    try {
                                        var s = result?.trim() ?: ""
                                        if (s.startsWith("\"") && s.endsWith("\"") && s.length >= 2) {
                                            s = s.substring(1, s.length - 1).replace("\\\"", "\"")
                                        }
                                        if (s.isNotEmpty()) {
                                            val currentBalance = s.toDoubleOrNull() ?: return@runOnUiThread
                                            lastKnownBalance = currentBalance
                                            if (currentBalance > lowBalanceThreshold) {
                                                blockPredictionUiBecauseLowBalance = false
                                                updatePredictionButtonIdle()
                                            } else if (currentBalance <= lowBalanceThreshold) {
                                                switchProgrammaticChange = true
                                                binding.swHackMode.isChecked = false
                                                switchProgrammaticChange = false
                                                hackModeOn = false
                                                Prefs.setPredictionMode(this@MainActivity, false)
                                                applyLowBalanceNoPredictionUi()
                                                if ((isWingoPage || isLotteryLikePage) &&
                                                    lastLowBalanceTriggerKey != redirectKey
                                                ) {
                                                    val currentUrl = binding.webView.url.orEmpty()
                                                    if (isDepositPage(currentUrl)) {
                                                        return@runOnUiThread
                                                    }
                                                    lastLowBalanceTriggerKey = redirectKey
                                                    showLowBalancePopup(forceRedirectToDeposit = isLotteryLikePage)
                                                    playLowBalanceVoice()
                                                }
                                            }
                                        }
                                    } catch (_: Exception) { }
                                }
                            }
                        }
                    }
                }
                val isWingo = urlMatchesWingoScan(url)
                if (isWingo) {
                    binding.wingoOverlay.visibility = View.VISIBLE
                    startWingoJsPolling()
                } else {
                    binding.wingoOverlay.visibility = View.GONE
                    stopWingoJsPolling()
                    lastWingoPeriodId = ""
                    lastWingoRandomResult = "--"
                    currentWingoPeriod = "—"
                    currentWingoTime = "—"
                    updatePredictionButtonIdle()
                    binding.headerScroll.text = "--"
                }
            }
        }

        if (webUrl == "https://www.google.com") {
            binding.webView.loadUrl("about:blank")
        } else {
            binding.webView.loadUrl(webUrl)
        }
    }

    private suspend fun applySettingsFromApi() {
        try {
            val res = withContext(Dispatchers.IO) { ApiClient.api.getSettings() }
            if (res.isSuccessful && res.body()?.success == true) {
                res.body()?.data?.let { s ->
                    apiSettingsLoaded = true
                    if (s.webviewUrl.isNotBlank()) {
                        webUrl = s.webviewUrl
                        Prefs.setWebViewUrl(this@MainActivity, webUrl)
                        runOnUiThread { binding.webView.loadUrl(webUrl) }
                    }
                    if (s.whatsappUrl.isNotBlank()) {
                        whatsappUrl = s.whatsappUrl
                        Prefs.setWhatsAppUrl(this@MainActivity, whatsappUrl)
                    }
                    wingoScanUrl = s.wingoScanUrl.trim()
                    Prefs.setWingoScanUrl(this@MainActivity, wingoScanUrl)
                    depositVoiceText = s.depositVoiceText.trim()
                    infoButtonUrl = s.infoButtonUrl.trim()
                    infoButtonText = s.infoButtonText.trim().ifBlank { "?" }
                    whatsappButtonText = s.whatsappButtonText.trim().ifBlank { "WhatsApp" }
                    lossRecoveryText = s.lossRecoveryText.trim()
                    shareApkText = s.shareApkText.trim().ifBlank { "Share App" }
                    depositUrl = s.depositUrl.trim()
                    depositPopupText = s.depositPopupText.trim()
                    lowBalanceUrl = s.lowBalanceUrl.trim()
                    lowBalanceThreshold = s.lowBalanceThreshold
                    balanceSelector = s.balanceSelector.trim() // API se dynamic balance selector
                    lowBalancePopupText = s.lowBalancePopupText.trim()
                    lowBalanceVoiceText = s.lowBalanceVoiceText.trim()
                    loginPageUrl = s.loginPageUrl.trim()
                    loginRedirectPopupText = s.loginRedirectPopupText.trim()
                    popupOkRedirect = s.popupOkRedirect
                    runOnUiThread {
                        binding.tvWhatsappButton.text = whatsappButtonText
                        binding.btnInfo.text = infoButtonText.ifBlank { "?" }
                        binding.tvLossRecoveryTricks.text = lossRecoveryText.ifBlank { getString(R.string.loss_recovery_tricks) }
                    }
                }
                return
            }
            runOnUiThread { Toast.makeText(this@MainActivity, "API: settings load failed", Toast.LENGTH_SHORT).show() }
            apiSettingsLoaded = false
        } catch (e: Exception) {
            apiSettingsLoaded = false
            runOnUiThread {
                Toast.makeText(this@MainActivity, "API error - check API_BASE_URL in build.gradle", Toast.LENGTH_LONG).show()
            }
        }
    }

    private suspend fun checkRegistrationStatus() {
        if (deviceId.isBlank()) return
        try {
            val res = withContext(Dispatchers.IO) { ApiClient.api.checkRegistration(deviceId) }
            if (res.isSuccessful && res.body()?.success == true) {
                isRegisteredDevice = res.body()?.registered == true
            }
        } catch (_: Exception) {}
    }

    private suspend fun markRegistrationComplete() {
        if (deviceId.isBlank() || isRegisteredDevice) return
        try {
            val res = withContext(Dispatchers.IO) { ApiClient.api.markRegistration(deviceId) }
            if (res.isSuccessful && res.body()?.success == true) {
                isRegisteredDevice = true
            }
        } catch (_: Exception) {}
    }

    private fun showSetUrlsDialog() {
        val editWeb = EditText(this).apply {
            hint = getString(R.string.webview_url_hint)
            setText(webUrl)
            setPadding(48, 32, 48, 32)
        }
        val editWa = EditText(this).apply {
            hint = getString(R.string.whatsapp_url_hint)
            setText(whatsappUrl)
            setPadding(48, 32, 48, 32)
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 16)
            addView(editWeb)
            addView(editWa)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.set_urls)
            .setView(layout)
            .setPositiveButton(R.string.save) { _, _ ->
                val w = editWeb.text.toString().trim()
                val wa = editWa.text.toString().trim()
                if (w.isNotBlank()) {
                    webUrl = w
                    Prefs.setWebViewUrl(this, w)
                    binding.webView.loadUrl(webUrl)
                }
                if (wa.isNotBlank()) {
                    whatsappUrl = wa
                    Prefs.setWhatsAppUrl(this, wa)
                }
                Toast.makeText(this, R.string.urls_saved, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun fetchSettingsAndReloadWebView() {
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { ApiClient.api.getSettings() }
                if (res.isSuccessful) {
                    res.body()?.let { body ->
                        if (body.success) {
                            body.data?.let { s ->
                                if (s.webviewUrl.isNotBlank()) {
                                    webUrl = s.webviewUrl
                                    binding.webView.loadUrl(webUrl)
                                }
                                if (s.whatsappUrl.isNotBlank()) whatsappUrl = s.whatsappUrl
                                wingoScanUrl = s.wingoScanUrl.trim()
                                Prefs.setWingoScanUrl(this@MainActivity, wingoScanUrl)
                                depositVoiceText = s.depositVoiceText.trim()
                                infoButtonUrl = s.infoButtonUrl.trim()
                                infoButtonText = s.infoButtonText.trim().ifBlank { "?" }
                                whatsappButtonText = s.whatsappButtonText.trim().ifBlank { "WhatsApp" }
                                lossRecoveryText = s.lossRecoveryText.trim()
                                shareApkText = s.shareApkText.trim().ifBlank { "Share App" }
                                depositUrl = s.depositUrl.trim()
                                depositPopupText = s.depositPopupText.trim()
                                lowBalanceUrl = s.lowBalanceUrl.trim()
                                lowBalanceThreshold = s.lowBalanceThreshold
                                balanceSelector = s.balanceSelector.trim()
                                lowBalancePopupText = s.lowBalancePopupText.trim()
                                lowBalanceVoiceText = s.lowBalanceVoiceText.trim()
                                loginPageUrl = s.loginPageUrl.trim()
                                loginRedirectPopupText = s.loginRedirectPopupText.trim()
                                popupOkRedirect = s.popupOkRedirect
                                runOnUiThread {
                                    binding.tvWhatsappButton.text = whatsappButtonText
                                    binding.btnInfo.text = infoButtonText.ifBlank { "?" }
                                    binding.tvLossRecoveryTricks.text = lossRecoveryText.ifBlank { getString(R.string.loss_recovery_tricks) }
                                }
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private var isBackHandling = false
    private fun setupBackHandler() {
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.predictionOverlay.visibility == View.VISIBLE) {
                    binding.predictionOverlay.visibility = View.GONE
                    cancelPredictionTimer()
                    return
                }
                val currentUrl = binding.webView.url.orEmpty()
                if (!isBackHandling && isDepositPage(currentUrl)) {
                    if (balanceSelector.isNotBlank() && depositUrl.isNotBlank()) {
                        isBackHandling = true
                        val js = buildBalanceExtractJs()
                        if (js.isBlank()) {
                            isBackHandling = false
                            if (binding.webView.canGoBack()) binding.webView.goBack() else finish()
                            return
                        }
                        binding.webView.evaluateJavascript(js) { result ->
                            runOnUiThread {
                                try {
                                    var s = result?.trim() ?: ""
                                    if (s.startsWith("\"") && s.endsWith("\"") && s.length >= 2) {
                                        s = s.substring(1, s.length - 1).replace("\\\"", "\"")
                                    }
                                    val bal = s.toDoubleOrNull()
                                    if (bal != null && bal <= lowBalanceThreshold) {
                                        binding.webView.loadUrl(depositUrl)
                                    } else if (binding.webView.canGoBack()) {
                                        binding.webView.goBack()
                                    } else {
                                        finish()
                                    }
                                } catch (_: Exception) {
                                    if (binding.webView.canGoBack()) binding.webView.goBack() else finish()
                                } finally {
                                    isBackHandling = false
                                }
                            }
                        }
                        return
                    }
                }
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    finish()
                }
            }
        }
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    private val wingoExtractJs = """
            (function(){
                var idEl = document.querySelector('.TimeLeft__C-id');
                var timeEl = document.querySelector('.TimeLeft__C-time');
                var id = '';
                var time = '';
                if (idEl) { id = (idEl.innerText || idEl.textContent || '').trim(); }
                if (timeEl) {
                    time = (timeEl.innerText || timeEl.textContent || '').replace(/\s/g, '');
                }
                // return a simple string: "id|time"
                return id + '|' + time;
            })();
        """.trimIndent()

    /** On wingo scan pages, poll JS to read time/period and update overlay. */
    private fun startWingoJsPolling() {
        stopWingoJsPolling()
        wingoPollRunnable = object : Runnable {
            override fun run() {
                val url = binding.webView.url
                if (!urlMatchesWingoScan(url)) {
                    runOnUiThread { binding.wingoOverlay.visibility = View.GONE }
                    return
                }
                binding.webView.evaluateJavascript(wingoExtractJs) { result ->
                    runOnUiThread {
                        if (isFinishing || isDestroyed || !urlMatchesWingoScan(binding.webView.url)) {
                            stopWingoJsPolling()
                            return@runOnUiThread
                        }
                        if (blockPredictionUiBecauseLowBalance) {
                            binding.wingoOverlay.visibility = View.GONE
                            if (binding.predictionOverlay.visibility == View.VISIBLE) {
                                binding.predictionOverlay.visibility = View.GONE
                                cancelPredictionTimer()
                            }
                            return@runOnUiThread
                        }
                        var id = "—"
                        var time = "—"
                        try {
                            var s = result?.trim() ?: ""
                            if (s.startsWith("\"") && s.endsWith("\"") && s.length >= 2) {
                                s = s.substring(1, s.length - 1).replace("\\\"", "\"")
                            }
                            if (s.isNotEmpty() && s != "null") {
                                val parts = s.split("|")
                                if (parts.size >= 1) {
                                    val idPart = parts[0].trim()
                                    if (idPart.isNotEmpty()) id = idPart
                                }
                                if (parts.size >= 2) {
                                    val timePart = parts[1].trim()
                                    if (timePart.isNotEmpty()) time = timePart
                                }
                            }
                        } catch (e: Exception) { /* keep defaults */ }

                        currentWingoPeriod = id
                        currentWingoTime = time
                        binding.tvWingoPeriodId.text = getString(R.string.period_id_label) + " " + id
                        binding.tvWingoTimeLeft.text = getString(R.string.time_left_label) + " " + time

                        // Per-poll check: balance <= threshold then stop prediction and show warning (one popup per period)
                        if (id != "—" && balanceSelector.isNotBlank()) {
                            val balanceJs = buildBalanceExtractJs()
                            if (balanceJs.isNotBlank()) {
                                binding.webView.evaluateJavascript(balanceJs) { balResult ->
                                    runOnUiThread {
                                        try {
                                            var b = balResult?.trim() ?: ""
                                            if (b.startsWith("\"") && b.endsWith("\"") && b.length >= 2) {
                                                b = b.substring(1, b.length - 1).replace("\\\"", "\"")
                                            }
                                            val bal = b.toDoubleOrNull()
                                            if (bal != null) {
                                                lastKnownBalance = bal
                                                if (bal <= lowBalanceThreshold) {
                                                    val key = "wingo_period_$id"
                                                    switchProgrammaticChange = true
                                                    binding.swHackMode.isChecked = false
                                                    switchProgrammaticChange = false
                                                    hackModeOn = false
                                                    Prefs.setPredictionMode(this@MainActivity, false)
                                                    applyLowBalanceNoPredictionUi()
                                                    if (lastLowBalanceTriggerKey != key) {
                                                        if (!isDepositPage(binding.webView.url.orEmpty())) {
                                                            lastLowBalanceTriggerKey = key
                                                            showLowBalancePopup()
                                                            playLowBalanceVoice()
                                                        }
                                                    }
                                                } else {
                                                    blockPredictionUiBecauseLowBalance = false
                                                    updatePredictionButtonIdle()
                                                }
                                            }
                                        } catch (_: Exception) { }
                                    }
                                }
                            }
                        }

                        if (id != "—" && id != lastWingoPeriodId) {
                            lastWingoPeriodId = id
                            lastWingoRandomResult = getString(if (Random.nextBoolean()) R.string.result_big else R.string.result_small)
                        }
                        binding.tvWingoRandomResult.text = lastWingoRandomResult
                        binding.headerScroll.text = lastWingoRandomResult
                        binding.btnPrediction.text = getString(R.string.hack_mode)
                        if (binding.predictionOverlay.visibility == View.VISIBLE) {
                            binding.predictionOverlayPeriod.text = getString(R.string.period_id_label) + " " + id
                            binding.predictionOverlayTime.text = getString(R.string.time_left_label) + " " + time
                            binding.predictionResult.text = lastWingoRandomResult
                        }
                        if (!isFinishing && !isDestroyed && urlMatchesWingoScan(binding.webView.url)) {
                            wingoPollRunnable?.let { wingoHandler.postDelayed(it, 1000) }
                        } else {
                            stopWingoJsPolling()
                        }
                    }
                }
            }
        }
        wingoHandler.postDelayed(wingoPollRunnable!!, 1500)
    }

    private fun stopWingoJsPolling() {
        wingoPollRunnable?.let { wingoHandler.removeCallbacks(it) }
        wingoPollRunnable = null
    }

    private fun playDepositPageVoice() {
        if (tts == null) {
            tts = TextToSpeech(this) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    tts?.language = Locale.US
                    tts?.setSpeechRate(0.85f)
                    speakDepositMessage()
                }
            }
        } else speakDepositMessage()
    }

    private fun speakDepositMessage() {
        val msg = if (depositVoiceText.isNotBlank()) depositVoiceText else getString(R.string.deposit_voice_message)
        tts?.speak(msg, TextToSpeech.QUEUE_FLUSH, null, "deposit_tts")
    }

    private fun shareAppApk() {
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            val originalPath = appInfo.sourceDir
            val shareTitle = shareApkText.ifBlank { getString(R.string.share_app) }

            val safeName = shareTitle
                .trim()
                .replace(Regex("[\\\\/:*?\"<>|]"), "_")
                .replace(Regex("\\s+"), " ")
                .take(40)
                .ifBlank { "app_share" }

            val sharedApkFile = File(cacheDir, "${safeName}.apk")
            File(originalPath).copyTo(sharedApkFile, overwrite = true)

            val sharedFileUri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", sharedApkFile)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.android.package-archive"
                putExtra(Intent.EXTRA_STREAM, sharedFileUri)
                putExtra(Intent.EXTRA_TITLE, shareTitle)
                putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, shareTitle))
        } catch (e: Exception) {
            Toast.makeText(this, "Share failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Stop and release TTS
        tts?.let {
            it.stop()
            it.shutdown()
            tts = null
        }
        lossRecoveryBlinkRunnable?.let { binding.root.removeCallbacks(it) }
        wingoPollRunnable?.let { wingoHandler.removeCallbacks(it) }
        cancelPredictionTimer()
        super.onDestroy()
    }

}
