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
        // Reached only when text was set, so a view hidden earlier shows again.
        view.visibility = View.VISIBLE
    }

    /** Keeps [label] (a placeholder button's word) shown exactly while [button] is, checked at each layout. */
    @JvmStatic fun showWith(label: View, button: View) =
        button.viewTreeObserver.addOnGlobalLayoutListener { label.visibility = button.visibility }

    fun themeOf(context: Context): Resources.Theme = context.theme
}
