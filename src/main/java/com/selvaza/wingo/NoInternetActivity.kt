package com.selvaza.wingo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvaza.wingo.databinding.ActivityNoInternetBinding
import com.selvaza.wingo.util.NetworkUtil

/**
 * Offers a retry button that checks connectivity and closes this screen
 * once the device is back online.
 */
class NoInternetActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view is used.
     */
    private lateinit var binding: ActivityNoInternetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNoInternetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnRetry.setOnClickListener {
            // Offline taps do nothing; the screen stays until a later tap finds the device online.
            if (NetworkUtil.isOnline(this)) {
                finish()
            }
        }
    }
}
