/*
 * Shows one ad inside a card: a native template ad or a rectangle banner, chosen once at
 * construction from SystemInfo, with native taking precedence. Construction injects dependencies,
 * inflates the matching layout, starts the first load and registers on the EventBus. After that,
 * sync state events and resumeAds reload the ad when the last successful load is more than a
 * minute old. Each load first sets visibility from AdManager.canLoadAds. Only destroyAds
 * unregisters from the bus and releases the ads.
 */
package com.cylenex.autosync.ads

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdView
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.AdCardNativeBinding
import app.compat.AdCardRectBinding
import app.compat.AppStartup
import app.compat.InjectAnnotation
import app.compat.InjectedView
import app.compat.TaggedAdListener
import com.google.android.ads.nativetemplates.NativeTemplateStyle as TemplateViewStyle

@InjectedView
class AdCardView(
    context: Context,
    attrs: AttributeSet?
) : com.google.android.material.card.MaterialCardView(context, attrs) {

    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    /**
     * Set only by the matching init method, so adView is non-null only in banner mode, and
     * templateView and adLoader only in native mode.
     */
    private var adView: AdView? = null
    private var templateView: TemplateView? = null
    private var adLoader: AdLoader? = null

    /**
     * Set only on a successful load and 0 until then, so the first staleness check after
     * construction always passes the 60-second test.
     */
    private var lastBannerLoadTime: Long = 0L
    private var lastNativeLoadTime: Long = 0L

    init {
        init(context)
    }

    /**
     * Reloads only when no banner load is in flight and the last success is more than 60 000 ms
     * old. For example, with a load at t=0, an event at t=61 000 reloads and one at t=59 000 does
     * not. Visibility is reset even when nothing reloads. The adView!! means this may be called
     * only in banner mode.
     */
    private fun refreshBannerIfStale() {
        visibility = if (!AdManager.canLoadAds()) View.INVISIBLE else View.VISIBLE
        if (!adView!!.isLoading && System.currentTimeMillis() - lastBannerLoadTime > 60_000) {
            loadBannerAd()
        }
    }

    /**
     * Native counterpart of the banner check, with the same 60 000 ms rule. adLoader!! is set only
     * by initNative, so callers must be in native mode.
     */
    private fun refreshNativeIfStale() {
        visibility = if (!AdManager.canLoadAds()) View.INVISIBLE else View.VISIBLE
        if (!adLoader!!.isLoading && System.currentTimeMillis() - lastNativeLoadTime > 60_000) {
            loadNativeAd()
        }
    }

    private fun init(context: Context) {
        // systemInfo is lateinit and is read just below, so injection has to happen first; reading
        // it earlier would throw.
        AppStartup.inject(this)
        preventCornerOverlap = false

        // With neither ad type enabled, nothing is inflated and all ad fields stay null, yet the
        // view still registers for events.
        if (systemInfo.hasNativeAds()) {
            initNative(context)
        } else if (systemInfo.hasRectangleAds()) {
            initBanner(context)
        }
        EventBus.getDefault().register(this)
    }

    private fun initBanner(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = AdCardRectBinding.inflate(inflater, this, true)

        // Visibility turns VISIBLE here only after a successful load, and the time stored here is
        // what refreshBannerIfStale compares against.
        binding.adView.adListener = object : TaggedAdListener("adrect") {
            override fun onAdLoaded() {
                super.onAdLoaded()
                lastBannerLoadTime = System.currentTimeMillis()
                visibility = View.VISIBLE
            }
        }

        adView = binding.adView
        loadBannerAd()

        // Opens the upgrade dialog only when the view can be traced back to an activity.
        binding.infoButton.setOnClickListener { v ->
            val activity = Utils.findActivity(v)
            if (activity != null) AppDialogs.openUpgrade(activity)
        }
    }

    private fun initNative(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = AdCardNativeBinding.inflate(inflater, this, true)

        val styles = TemplateViewStyle.Builder().build()
        templateView = binding.templateView
        templateView!!.setStyles(styles)

        visibility = VISIBLE

        // Each native ad the loader delivers goes through onNativeAdLoaded. Unlike the banner
        // listener, the TaggedAdListener here does not update visibility or the load time.
        adLoader = AdLoader.Builder(context, context.getString(R.string.admob_native_id))
            .forNativeAd { nativeAd -> onNativeAdLoaded(this, binding, nativeAd) }
            .withAdListener(TaggedAdListener("adnative"))
            .build()
        loadNativeAd()
    }

    /**
     * When ads may not load, the card becomes INVISIBLE, keeping its layout space, and no request
     * is sent.
     */
    private fun loadBannerAd() {
        visibility = if (!AdManager.canLoadAds()) View.INVISIBLE else View.VISIBLE
        if (AdManager.canLoadAds()) {
            adView!!.loadAd(AdManager.createAdRequest())
        }
    }

    /**
     * Set in onNativeAdLoaded and kept so destroyAds can release it.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    private fun loadNativeAd() {
        visibility = if (!AdManager.canLoadAds()) View.INVISIBLE else View.VISIBLE
        if (AdManager.canLoadAds()) {
            adLoader!!.loadAd(AdManager.createAdRequest())
        }
    }

    /**
     * Runs on the main thread for each sync state event, with native taking precedence as in init.
     * The event itself is not read, and a card with neither ad type does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(e: SyncState.StateEvent?) {
        if (systemInfo.hasNativeAds())    refreshNativeIfStale()
        else if (systemInfo.hasRectangleAds())  refreshBannerIfStale()
    }

    /**
     * Releases the ads, then stops sync events. Until this runs, the bus keeps delivering events
     * to the card.
     */
    fun destroyAds() {
        adView?.destroy()
        nativeAd?.destroy()
        EventBus.getDefault().unregister(this)
    }

    fun pauseAds() {
        adView?.pause()
    }

    /**
     * The banner refresh depends on adView existing, and the native refresh is checked separately,
     * so a native card never touches the banner path.
     */
    fun resumeAds() {
        val v = adView
        if (v != null) {
            v.resume()
            if (systemInfo.hasRectangleAds())
                refreshBannerIfStale()
        }
        if (systemInfo.hasNativeAds())
            refreshNativeIfStale()
    }

    companion object {
        /**
         * A static helper, so the card is passed in explicitly. It records the load time used by
         * refreshNativeIfStale, shows the ad in the template and hides the placeholder.
         */
        private fun onNativeAdLoaded(
            adCardView: AdCardView,
            binding: AdCardNativeBinding,
            nativeAd: com.google.android.gms.ads.nativead.NativeAd
        ) {
            adCardView.lastNativeLoadTime = System.currentTimeMillis()
            adCardView.templateView!!.setNativeAd(nativeAd)
            adCardView.nativeAd = nativeAd
            adCardView.templateView!!.visibility = View.VISIBLE
            binding.placeholder.visibility = View.GONE
            Utils.trackEvent("adnative-loaded-native")
        }
    }
}
