package app.compat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** Logs the ad events of one ad slot under its tag. */
open class TaggedAdListener(private val tag: String) : AdListener() {
    override fun onAdLoaded() = Logger2.info("{}: ad loaded", tag)

    /**
     * A failed load is logged at info level with the SDK's error code and message.
     */
    override fun onAdFailedToLoad(error: LoadAdError) = Logger2.info("{}: no ad ({} {})", tag, error.code, error.message)
}
