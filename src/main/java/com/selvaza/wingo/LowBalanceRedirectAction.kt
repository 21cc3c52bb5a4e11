package com.selvaza.wingo

import kotlin.jvm.internal.Ref

private class LowBalanceRedirectAction(
        private val didRedirect: Ref.BooleanRef,
        private val shouldRedirectToDeposit: Boolean,
        private val activity: MainActivity
    ) : () -> Unit {
        override fun invoke() {
            // Set first, so it records that this ran even when nothing loads.
            didRedirect.element = true
            // A blank deposit URL skips the load.
            if (shouldRedirectToDeposit && activity.depositUrl.isNotBlank()) {
                activity.binding.webView.loadUrl(activity.depositUrl)
            }
        }
    }
