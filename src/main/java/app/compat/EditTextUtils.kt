package app.compat

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat

/** View helpers used by the account and folder screens and their bindings. */
object EditTextUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view takes no space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setTintedImage(view: ImageView, iconRes: Int, color: Int) {
        view.setImageResource(iconRes)
        // The tint paints the whole icon in the one color.
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    /** The app's own icon, shown for an account type that brings none. */
    @JvmStatic fun getAccountIconRes(context: Context): Int = context.applicationInfo.icon

    /** Icon of a folder field whose folder has none of its own (the remote-folder cloud). */
    @JvmStatic fun getDefaultPort(context: Context): Int = com.cylenex.autosync.R.drawable.default_remote_port

    /** Shows [iconRes] (the folder's volume or account icon; 0: [defaultRes]) at the start of a folder field. */
    @JvmStatic
    fun setInputType(view: TextView, iconRes: Int, defaultRes: Int) =
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(if (iconRes != 0) iconRes else defaultRes, 0, 0, 0)

    /** Shows [text] with the icon [iconRes] (0: none) at its start. */
    @JvmStatic
    fun setDisplayText(view: TextView, text: CharSequence?, iconRes: Int) {
        view.text = text
        // Default 0: when iconRes is 0 any start icon is removed, and the other sides are always
        // cleared.
        setInputType(view, iconRes, 0)
    }

    /** Upper bound for parallel transfers: the device's processor count. */
    @JvmStatic fun maxParallelism(context: Context): Int = Runtime.getRuntime().availableProcessors()
}
