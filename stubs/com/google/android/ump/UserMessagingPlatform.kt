// Stand-in for the consent SDK (com.google.android.ump), which can't be had here: no consent service answers, so consent stays unknown and ads may not be requested.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()
    @JvmStatic fun getConsentInformation(context: Context) = consentInformation
    @JvmStatic fun showConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = unavailable(onDismissed)
    @JvmStatic fun showPrivacyOptionsForm(activity: Activity, onDismissed: (FormError?) -> Unit) = unavailable(onDismissed)
    @JvmStatic fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) = unavailable(onFailure)

    internal fun unavailable(callback: (FormError) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(FormError(FormError.INTERNET_ERROR, "Consent service not reachable")) }
    }
}

class ConsentInformation internal constructor() {
    fun canRequestAds() = false
    fun isConsentFormAvailable() = false
    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit) =
        UserMessagingPlatform.unavailable(onFailure)
}

class FormError(private val errorCode: Int, private val message: String) {
    fun getErrorCode() = errorCode
    fun getMessage() = message
    companion object { const val INTERNET_ERROR = 2 }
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
