/*
 * Turns an HTML string into styled text whose links run a callback instead of opening a URL.
 * setHtmlTextWithClickListener parses it in legacy mode and replaces every URLSpan with a
 * ClickableSpan over the same range. It then sets the text and the link movement method;
 * setHtmlWithLink and setLinkText forward to it unchanged.
 */
package app.compat

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Shows HTML in a TextView whose links (<a href="#">) run the given action instead of opening a URL. */
object LinkTextHelper {
    @JvmStatic
    fun setHtmlTextWithClickListener(textView: TextView, html: String, onClick: (View) -> Unit) {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        for (link in text.getSpans(0, text.length, URLSpan::class.java)) {
            // The bounds are read before removeSpan, because a removed span no longer has a start
            // or end in the text.
            val start = text.getSpanStart(link)
            val end = text.getSpanEnd(link)
            text.removeSpan(link)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(widget)
            }, start, end, 0)
        }
        textView.text = text
        // Without LinkMovementMethod, taps on the ClickableSpans would not be dispatched to them.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    @JvmStatic fun setHtmlWithLink(textView: TextView, html: String, onClick: (View) -> Unit) =
        setHtmlTextWithClickListener(textView, html, onClick)

    @JvmStatic fun setLinkText(textView: TextView, html: String, onClick: (View) -> Unit) =
        setHtmlTextWithClickListener(textView, html, onClick)
}
