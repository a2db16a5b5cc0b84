package app.compat

import android.content.Context
import android.os.Build

/** The device's name for display and reports ("Manufacturer Model"), from the Build values. */
object DeviceNameHelper {
    class DeviceNameInfo(val manufacturer: String, val model: String) {
        val name: String get() = getDeviceName(manufacturer, model)
    }

    fun interface Callback {
        fun onFinished(info: DeviceNameInfo, error: Exception?)
    }

    class Request(private val context: Context) {
        fun request(callback: Callback) = callback.onFinished(DeviceNameInfo(Build.MANUFACTURER, Build.MODEL), null)
    }

    @JvmStatic fun forContext(context: Context) = Request(context)

    @JvmStatic fun getDeviceName(): String = getDeviceName(Build.MANUFACTURER, Build.MODEL)

    private fun getDeviceName(manufacturer: String?, model: String?): String {
        val m = model.orEmpty()
        val brand = manufacturer.orEmpty().replaceFirstChar { it.uppercase() }
        return if (m.startsWith(brand, ignoreCase = true)) m.replaceFirstChar { it.uppercase() } else "$brand $m".trim()
    }
}
