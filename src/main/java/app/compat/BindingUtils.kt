package app.compat

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.TextView

/** Small helpers for the hand-written bindings. */
object BindingUtils {
    /** Shows [text], or the string [fallbackRes] when the text is empty (0: hides the view instead). */
    fun setTextOrGone(view: TextView, text: CharSequence?, fallbackRes: Int) {
        when {
            !text.isNullOrEmpty() -> view.text = text
            fallbackRes != 0 -> view.setText(fallbackRes)
            else -> { view.visibility = View.GONE; return }
        }
        view.visibility = View.VISIBLE
    }

    fun themeOf(context: Context): Resources.Theme = context.theme
}
