package app.compat

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/** View helpers used by the account and folder screens and their bindings. */
object EditTextUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setTintedImage(view: ImageView, iconRes: Int, color: Int) {
        view.setImageResource(iconRes)
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    /** The app's own icon, shown for an account type that brings none. */
    @JvmStatic fun getAccountIconRes(context: Context): Int = context.applicationInfo.icon

    /** Upper bound for parallel transfers: the device's processor count. */
    @JvmStatic fun maxParallelism(context: Context): Int = Runtime.getRuntime().availableProcessors()
}
