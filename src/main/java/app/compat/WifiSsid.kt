package app.compat

import android.content.Context
import android.net.wifi.WifiManager

/** The name of the Wi-Fi network the device is on, as the platform reports it ("<unknown ssid>" when it may not be read). */
object WifiSsid {
    @Suppress("DEPRECATION")
    @JvmStatic
    @JvmOverloads
    fun currentSsid(context: Context = AppContext.context): String? =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo?.ssid
}
