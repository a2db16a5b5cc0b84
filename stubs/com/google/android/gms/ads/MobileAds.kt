// Stand-in for the mobile ads SDK (com.google.android.gms.ads), which can't be had here: every ad request ends in "no fill".
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
    private var configuration = RequestConfiguration(emptyList())
    /**
     * Does nothing here; the real SDK starts its initialization in the background.
     */
    @JvmStatic fun initialize(context: Context) {}
    @JvmStatic fun setAppMuted(muted: Boolean) {}
    @JvmStatic fun setAppVolume(volume: Float) {}
    @JvmStatic fun getRequestConfiguration() = configuration
    @JvmStatic fun setRequestConfiguration(config: RequestConfiguration) { configuration = config }

    /** How the SDK answers here: the callback gets "no fill" on the main thread. */
    internal fun noFill(callback: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")) }
    }
}

class RequestConfiguration(val testDeviceIds: List<String>) {
    fun toBuilder() = Builder().setTestDeviceIds(testDeviceIds)
    class Builder {
        private var ids = emptyList<String>()
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids }
        fun build() = RequestConfiguration(ids)
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = AdRequest(extras)
    }

    companion object { const val ERROR_CODE_NO_FILL = 3 }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Banner view: stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null
    /**
     * Fixed at false here, while the real view reports true while a request is in flight.
     */
    val isLoading = false
    fun loadAd(request: AdRequest) = MobileAds.noFill { adListener?.onAdFailedToLoad(it) }
    fun destroy() {}
    fun pause() {}
    fun resume() {}
}

/** Native ad loader: never delivers an ad. */
class AdLoader private constructor(private val listener: AdListener?) {
    val isLoading = false
    fun loadAd(request: AdRequest) = MobileAds.noFill { listener?.onAdFailedToLoad(it) }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        /**
         * Drops onLoaded here; the real builder keeps it and calls it with each loaded native ad.
         */
        fun forNativeAd(onLoaded: (NativeAd) -> Unit) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(listener)
    }
}
