/*
 * Gathers privacy consent through the User Messaging Platform and initialises the Mobile Ads SDK
 * once consent allows ad requests. It also answers whether ads may load and builds the ad requests
 * used by the other ad classes. requestConsent must get past its shouldShowAds check first. Until
 * then consentInformation is null, canLoadAds returns true and every request asks for
 * non-personalised ads. The consent callbacks chain from the info update to the consent form to
 * SDK initialisation.
 */
package com.cylenex.autosync.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.ump.ConsentInformation
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.util.SystemInfo
import app.compat.AppContext
import app.compat.BackgroundExecutor
import app.compat.Logger2
import com.google.android.ump.ConsentDebugSettings as ConsentDebugConfig
import com.google.android.ump.ConsentForm as PrivacyConsentForm
import com.google.android.ump.ConsentRequestParameters as ConsentRequestConfig
import com.google.android.ump.FormError as ConsentFormError
import com.google.android.ump.UserMessagingPlatform as ConsentPlatform

object AdManager {

    /**
     * Null until requestConsent runs. canLoadAds treats null as allowed, and createAdRequest
     * treats it as a reason to ask for non-personalised ads.
     */
    private var consentInformation: ConsentInformation? = null

    /**
     * One requestConsent can reach this twice: directly when consent already permits requests, and
     * again after the consent form is dismissed. Every step here may therefore run more than once.
     */
    private fun initializeAds(context: Context) {
        if (!SystemInfo.getInstance().shouldShowAds()) {
            return
        }

        MobileAds.initialize(context)

        // Mute ads
        MobileAds.setAppMuted(true)
        MobileAds.setAppVolume(0.2f)

        // toBuilder keeps the existing request configuration and replaces only the test device
        // list read from resources.
        val devices = AppContext.get().resources.getStringArray(R.array.adTestDeviceIds)
        val builder = MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(listOf(*devices))
        MobileAds.setRequestConfiguration(builder.build())

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it is handed to the
        // background executor.
        BackgroundExecutor.execute { logAdvertisingId() }

        PreloadAdJob.unschedule()
    }

    /**
     * Any failure is only logged, because the ID is used for nothing but the log.
     */
    private fun logAdvertisingId() {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get())
            Logger2.info("Advertising ID: {}", info.getId())
            Logger2.info("Limit ad tracking: {}", info.isLimitAdTrackingEnabled())
        } catch (e: Exception) {
            Logger2.warn("Cannot determine advertising ID", e)
        }
    }

    private fun onConsentInfoUpdateFailed(formError: ConsentFormError) {
        Logger2.warn("Consent info update failed {}: {}", formError.getErrorCode(), formError.getMessage())
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Logger2.info("Consent info update succeeded")
        // The platform shows the form only when it is required. Either way the callback continues
        // in onConsentGatheringDismissed.
        ConsentPlatform.showConsentFormIfRequired(activity) { error -> onConsentGatheringDismissed(activity, error) }
    }

    /**
     * error may be null, so its fields are read with safe calls. Ads are initialised only if the
     * consent gathered now permits requests.
     */
    private fun onConsentGatheringDismissed(activity: Activity, error: ConsentFormError?) {
        Logger2.warn("Consent gathering dismissed {}: {}", error?.getErrorCode(), error?.getMessage())
        if (consentInformation!!.canRequestAds()) {
            initializeAds(activity)
        }
    }

    private fun onConsentFormLoaded(activity: Activity, consentForm: PrivacyConsentForm) {
        ConsentPlatform.showPrivacyOptionsForm(activity) { error -> onPrivacyFormDismissed(error) }
    }

    private fun onConsentFormLoadFailed(error: ConsentFormError?) {
        Logger2.warn("Consent form cannot be loaded")
    }

    private fun onPrivacyFormDismissed(error: ConsentFormError?) {
        Logger2.warn("Consent gathering dismissed {}: {}", error?.getErrorCode(), error?.getMessage())
    }

    /**
     * Returns true before consent info exists and false when consent forbids requests. Otherwise
     * it returns the flag cached in the adcfg preferences.
     */
    fun canLoadAds(): Boolean {
        if (null == consentInformation) {
            return true
        }
        if (!consentInformation!!.canRequestAds()) {
            return false
        }
        val context = AppContext.get()
        val prefs = context.getSharedPreferences("adcfg", 0)

        // The stored value is the opposite of secretKey.isAdsDisabled() and is rewritten only when
        // it no longer is. With no key, the last stored value is used, defaulting to false.
        var value = prefs.getBoolean("canLoadAds", false)
        val secretKey = AppConfig.cachedConfig
        // For example, if the stored value is false and adsDisabled is false, they match, so true
        // is saved and returned. A later call with adsDisabled still false reads true and writes
        // nothing.
        if (secretKey != null && value == secretKey.adsDisabled) {
            value = !secretKey.adsDisabled
            prefs.edit().putBoolean("canLoadAds", value).apply()
        }
        return value
    }

    fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // The npa extra set to 1 asks AdMob for non-personalised ads, and it is added only while
        // no consent info exists.
        if (null == consentInformation) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    fun isConsentFormAvailable(): Boolean {
        return (consentInformation != null) && consentInformation!!.isConsentFormAvailable()
    }

    /** Preloads an interstitial ad */
    fun preloadInterstitial() {
        val mgr = InterstitialAdManager.getOrCreate()
        mgr.preload()
    }

    /**
     * The info update completes asynchronously. The canRequestAds check right after it uses the
     * consent state the platform already holds, so ads can start at once while the update callback
     * may initialise them again.
     */
    fun requestConsent(activity: Activity) {
        if (!SystemInfo.getInstance().shouldShowAds())
            return

        val debugSettings = ConsentDebugConfig.Builder(activity)
            .build()

        val params = ConsentRequestConfig.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setDebugSettings(debugSettings)
            .build()

        consentInformation = ConsentPlatform.getConsentInformation(activity)
        consentInformation!!.requestConsentInfoUpdate(activity, params,
            {
                onConsentInfoUpdated(activity)
            },
            { formError ->
                onConsentInfoUpdateFailed(formError)
            }
        )

        if (consentInformation!!.canRequestAds())
            initializeAds(activity)
    }

    /**
     * Does nothing unless requestConsent has run and the platform reports a form. A successful
     * load continues in onConsentFormLoaded.
     */
    fun showPrivacyOptions(activity: Activity) {
        if (!isConsentFormAvailable())
            return

        ConsentPlatform.loadConsentForm(activity,
            { form -> onConsentFormLoaded(activity, form) },
            { error -> onConsentFormLoadFailed(error) }
        )
    }

}
