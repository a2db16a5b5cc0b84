// Stand-in for the consent SDK (com.google.android.ump), which can't be had here: it answers as the consent service does for a user who needs no consent form (consent not required, ads may be requested, no form available).
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()
    @JvmStatic fun getConsentInformation(context: Context) = consentInformation
    /** No form is required: the callback comes at once, with no error. */
    @JvmStatic fun showConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
    @JvmStatic fun showPrivacyOptionsForm(activity: Activity, onDismissed: (FormError?) -> Unit) = unavailable(onDismissed)
    @JvmStatic fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) = unavailable(onFailure)

    internal fun unavailable(callback: (FormError) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(FormError(FormError.INTERNAL_ERROR, "No consent form available")) }
    }
}

/** Consent not required: ads may be requested, and there is no form to show. */
class ConsentInformation internal constructor() {
    fun canRequestAds() = true
    fun isConsentFormAvailable() = false
    /**
     * The parameters are ignored here, while the SDK takes the under-age tag and debug settings
     * into account when answering.
     */
    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit) {
        Handler(Looper.getMainLooper()).post { onSuccess() }
    }
}

class FormError(private val errorCode: Int, private val message: String) {
    fun getErrorCode() = errorCode
    fun getMessage() = message
    companion object { const val INTERNAL_ERROR = 1 }
}

class ConsentForm private constructor()

class ConsentDebugSettings private constructor() {
    class Builder(context: Context) { fun build() = ConsentDebugSettings() }
}

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean, val debugSettings: ConsentDebugSettings?) {
    class Builder {
        private var underAge = false
        private var debug: ConsentDebugSettings? = null
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun setDebugSettings(settings: ConsentDebugSettings) = apply { debug = settings }
        fun build() = ConsentRequestParameters(underAge, debug)
    }
}
