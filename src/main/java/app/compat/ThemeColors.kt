/*
 * Gathers the colours that paint history rows behind one interface, so a row never resolves
 * resources itself. The single factory builds an anonymous implementation whose values are all
 * fixed when it is created. Text, accent and surface colours come from theme attributes with
 * fallbacks. Warning, error, download, upload and delete colours come from the app's colour
 * resources.
 */
package app.compat

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.cylenex.autosync.R
import com.google.android.material.color.MaterialColors

/** Colours of the history rows, taken from the current theme and the app's palette. */
interface ThemeColors {
    val textColor: Int
    val otherTextColor: Int
    val defaultColor: Int
    val backgroundColor: Int
    val otherBackgroundColor: Int
    val warningColor: Int
    val warningBackgroundColor: Int
    val errorColor: Int
    val errorBackgroundColor: Int
    val downloadColor: Int
    val uploadColor: Int
    val deleteColor: Int

    companion object {
        @JvmStatic
        fun of(context: Context): ThemeColors = object : ThemeColors {
            private fun color(id: Int) = ContextCompat.getColor(context, id)
            // MaterialColors returns the given fallback when the theme lacks the attribute; for
            // example, primary text then becomes black.
            override val textColor = MaterialColors.getColor(context, android.R.attr.textColorPrimary, Color.BLACK)
            override val otherTextColor = MaterialColors.getColor(context, android.R.attr.textColorSecondary, Color.GRAY)
            override val defaultColor = MaterialColors.getColor(context, androidx.appcompat.R.attr.colorPrimary, Color.BLUE)
            // The plain row background is always transparent, so whatever is behind the row shows
            // through.
            override val backgroundColor = Color.TRANSPARENT
            override val otherBackgroundColor = MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, Color.WHITE)
            override val warningColor = color(R.color.history_warning)
            override val warningBackgroundColor = color(R.color.history_warning_background)
            override val errorColor = color(R.color.history_error)
            override val errorBackgroundColor = color(R.color.history_error_background)
            override val downloadColor = color(R.color.history_download)
            override val uploadColor = color(R.color.history_upload)
            override val deleteColor = color(R.color.history_delete)
        }
    }
}
