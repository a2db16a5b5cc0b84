/*
 * Keeps at most one loaded interstitial ad in a process-wide singleton and shows it when enough
 * time has passed since the last showing. The spacing in seconds comes from the cached app config
 * and is stored in the interstitial_ads preferences, along with the last show time. A spacing of
 * zero or less, or ads being disallowed, turns interstitials off. An ad older than 90 minutes is
 * replaced by a new load instead of being shown. Dismissal, a failure to show or a failed load
 * clears the held ad so preload can fetch another.
 */
package com.cylenex.autosync.ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.compat.AppContext
import app.compat.Logger2
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import java.util.Date
import java.util.concurrent.TimeUnit

class InterstitialAdManager private constructor() {

    private var interstitialAd: InterstitialAd? = null
    /**
     * 0 while no ad has loaded, and reset to 0 at the start of every load.
     */
    private var loadedTimeMillis: Long = 0L

    private fun canShowInterstitial(): Boolean {
        if (getSecondsBetweenAds() <= 0L) {
            return false
        }
        if (!AdManager.canLoadAds()) {
            return false
        }
        return SystemInfo.getInstance().hasInterstitialAds()
    }

    private fun getLastShownTime(): Long {
        val prefs = AppContext.get().getSharedPreferences("interstitial_ads", 0)
        return prefs.getLong("last_show_timestamp", 0L)
    }

    /**
     * Returns -1, which turns interstitials off, until a config has been seen. After that, the
     * config's buildId is stored whenever it differs, and the stored value remains when the config
     * is absent. For example, a stored -1 with buildId 300 saves and returns 300, a five-minute
     * spacing.
     */
    private fun getSecondsBetweenAds(): Long {
        val prefs = AppContext.get().getSharedPreferences("interstitial_ads", 0)

        var value = prefs.getLong("seconds_between_ads", -1L)
        val secretKey = AppConfig.cachedConfig
        if (secretKey != null && value != secretKey.buildId) {
            value = secretKey.buildId
            prefs.edit().putLong("seconds_between_ads", value).apply()
        }

        return value
    }

    private fun loadAd() {
        Logger2.info("InterstitialAds: reloadAd, previous ad loaded at {}", Date(loadedTimeMillis))
        loadedTimeMillis = 0
        val context = AppContext.get()
        InterstitialAd.load(context, context.getString(R.string.admob_interstitial_unit_id), AdManager.createAdRequest(),
            object : InterstitialAdLoadCallback() {
                // The full-screen callback clears the held ad after dismissal or a failure to
                // show, so the next preload starts a fresh load.
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    loadedTimeMillis = System.currentTimeMillis()
                    ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            interstitialAd = null
                            loadedTimeMillis = 0
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            interstitialAd = null
                            loadedTimeMillis = 0
                        }
                    })
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                    loadedTimeMillis = 0
                }
            })
    }

    private fun setLastShownTime(value: Long) {
        val prefs = AppContext.get().getSharedPreferences("interstitial_ads", 0)
        prefs.edit().putLong("last_show_timestamp", value).apply()
    }

    private fun shouldShowAd(): Boolean {
        if (!canShowInterstitial()) {
            return false
        }

        val intervalSeconds = getSecondsBetweenAds()
        if (intervalSeconds <= 0L) {
            return false
        }

        // With no recorded showing, lastShown is 0, so the first check passes. With a spacing of
        // 300, a later check passes only once more than 300 000 ms have passed since the last
        // showing.
        val lastShown = getLastShownTime()
        return (System.currentTimeMillis() - lastShown) > (intervalSeconds * 1000)
    }

    /**
     * The checks run in order: spacing and permission, then foreground state, then the held ad's
     * age. The show time is saved before show(), so the spacing counts from this attempt even if
     * showing fails. activity must be non-null when an ad is shown.
     */
    fun showIfWanted(activity: Activity?) {
        if (!shouldShowAd()) {
            return
        }

        if (!SyncApp.isInForeground) {
            return
        }

        // Without a held ad, the miss is only logged and tracked, and no load starts here.
        if (interstitialAd != null) {
            if (System.currentTimeMillis() - loadedTimeMillis > adIntervalMillis) {
                Logger2.info("InterstitialAds: interstitial-wanted-but-ad-too-old, loaded at {}", Date(loadedTimeMillis))
                loadAd()
                Utils.trackEvent("interstitial-wanted-but-ad-too-old")
            } else {
                setLastShownTime(System.currentTimeMillis())
                interstitialAd!!.show(activity!!)
                Utils.trackEvent("interstitial-wanted-and-shown")
            }
        } else {
            Logger2.info("InterstitialAds: interstitial-wanted-but-noad")
            Utils.trackEvent("interstitial-wanted-but-noad")
        }
    }

    fun load() = preload()

    fun show(activity: Activity?) = showIfWanted(activity)

    /**
     * Loads when no ad is held or the held one is more than 90 minutes old, and otherwise keeps
     * it. Nothing loads while canShowInterstitial is false.
     */
    fun preload() {
        if (!canShowInterstitial()) return

        if (interstitialAd == null) {
            loadAd()
        } else if ((System.currentTimeMillis() - loadedTimeMillis) > adIntervalMillis) {
            loadAd()
        } else {
            return
        }
    }

    companion object {
        /**
         * 90 minutes is 5 400 000 ms. Both showIfWanted and preload compare an ad's age against
         * this.
         */
        private val adIntervalMillis = TimeUnit.MINUTES.toMillis(90L)
        private var instance: InterstitialAdManager? = null

        fun getInstance() = getOrCreate()

        /**
         * Synchronized so that concurrent first calls still create a single instance. getInstance
         * goes through this same path.
         */
        @Synchronized
        fun getOrCreate(): InterstitialAdManager {
            if (null == instance) {
                instance = InterstitialAdManager()
            }
            return instance!!
        }
    }
}
