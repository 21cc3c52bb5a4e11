package com.selvaza.wingo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.selvaza.wingo.databinding.ActivitySplashBinding
import com.selvaza.wingo.network.ApiClient
import com.selvaza.wingo.util.NetworkUtil
import com.selvaza.wingo.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: reports the install once per device, loads the settings and starts MainActivity
 * with them. Without settings MainActivity starts all the same and uses its own fallback.
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (!NetworkUtil.isOnline(this)) {
            startActivity(Intent(this, NoInternetActivity::class.java))
            finish()
            return
        }

        lifecycleScope.launch {
            reportInstallOnce()
            val main = Intent(this@SplashActivity, MainActivity::class.java)
            try {
                val res = withContext(Dispatchers.IO) { ApiClient.api.getSettings() }
                val s = res.body()?.data
                if (res.isSuccessful && res.body()?.success == true && s != null) {
                    main.putExtra("webview_url", s.webviewUrl)
                    main.putExtra("whatsapp_url", s.whatsappUrl)
                    main.putExtra("wingo_scan_url", s.wingoScanUrl)
                    main.putExtra("deposit_voice_text", s.depositVoiceText)
                    main.putExtra("info_button_url", s.infoButtonUrl)
                    main.putExtra("info_button_text", s.infoButtonText)
                    main.putExtra("whatsapp_button_text", s.whatsappButtonText)
                    main.putExtra("loss_recovery_text", s.lossRecoveryText)
                    main.putExtra("share_apk_text", s.shareApkText)
                    main.putExtra("deposit_url", s.depositUrl)
                    main.putExtra("deposit_popup_text", s.depositPopupText)
                    main.putExtra("low_balance_url", s.lowBalanceUrl)
                    main.putExtra("low_balance_threshold", s.lowBalanceThreshold)
                    main.putExtra("balance_selector", s.balanceSelector)
                    main.putExtra("low_balance_popup_text", s.lowBalancePopupText)
                    main.putExtra("low_balance_voice_text", s.lowBalanceVoiceText)
                    main.putExtra("login_page_url", s.loginPageUrl)
                    main.putExtra("login_redirect_popup_text", s.loginRedirectPopupText)
                    main.putExtra("popup_ok_redirect", s.popupOkRedirect)
                    main.putExtra("prediction_default_on", s.predictionDefaultOn)
                    main.putExtra("maintenance_mode", s.maintenanceMode)
                }
            } catch (_: Exception) {}
            startActivity(main)
            finish()
        }
    }

    private suspend fun reportInstallOnce() {
        if (Prefs.isInstallReported(this)) return
        try {
            val deviceId = Prefs.getOrCreateDeviceId(this)
            val res = withContext(Dispatchers.IO) { ApiClient.api.trackInstall(deviceId) }
            if (res.isSuccessful && res.body()?.success == true) {
                Prefs.setInstallReported(this)
            }
        } catch (_: Exception) {}
    }
}
