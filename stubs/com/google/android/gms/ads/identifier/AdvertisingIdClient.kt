// Stand-in for the advertising id client (com.google.android.gms.ads.identifier): there is no advertising id service here.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    /**
     * This stub always throws, whereas the real client returns the id whenever the service
     * answers.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = throw IOException("No advertising id service on this device")

    class Info(private val id: String?, private val limitAdTracking: Boolean) {
        fun getId() = id
        fun isLimitAdTrackingEnabled() = limitAdTracking
    }
}
