package com.selvaza.wingo

/**
 * Marks completion unconditionally; nothing here checks how the page load went.
 */
private suspend fun completeRegistrationAfterPageLoad(activity: MainActivity) {
        activity.markRegistrationComplete()
    }
