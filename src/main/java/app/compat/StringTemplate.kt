/*
 * Fills named {key} placeholders in text taken from a string resource or given directly. put,
 * putValue or set collect the values in insertion order. format then replaces every occurrence of
 * each key inside a SpannableStringBuilder, so the styling spans of resource text outside the
 * tokens survive. Each call to format starts again from the untouched template, so a template can
 * be formatted more than once.
 */
package app.compat

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.Fragment

/** Text with {key} placeholders filled by put(); spans of a styled string resource are kept. */
class StringTemplate private constructor(private val template: CharSequence) {
    private val values = LinkedHashMap<String, CharSequence>()

    /**
     * A null value becomes an empty string. Putting a key twice keeps the last value, at the key's
     * first position in the order.
     */
    fun put(key: String, value: Any?): StringTemplate = apply { values[key] = value?.toString() ?: "" }
    fun putValue(key: String, value: Any?): StringTemplate = put(key, value)
    fun set(key: String, value: Any?): StringTemplate = put(key, value)

    fun format(): CharSequence {
        val out = SpannableStringBuilder(template)
        for ((key, value) in values) {
            val token = "{$key}"
            var at = out.indexOf(token)
            while (at >= 0) {
                out.replace(at, at + token.length, value)
                // The search resumes after the inserted value, so a value that contains its own
                // token is not expanded again: with {n} set to "{n}", the result is "{n}" and the
                // loop ends. Later keys still search the whole text, including values already
                // inserted.
                at = out.indexOf(token, at + value.length)
            }
        }
        return out
    }

    fun build(): CharSequence = format()

    override fun toString(): String = format().toString()

    companion object {
        // getText keeps the resource's styling spans, which getString would drop.
        @JvmStatic fun from(source: Any, resId: Int) = StringTemplate(context(source).getText(resId))
        @JvmStatic fun of(source: Any, resId: Int) = from(source, resId)
        @JvmStatic fun create(source: Any, resId: Int) = from(source, resId)
        @JvmStatic fun fromResource(source: Any, resId: Int) = from(source, resId)
        @JvmStatic fun fromString(text: CharSequence) = StringTemplate(text)

        // Accepts a Context, a Fragment, which must be attached or requireContext throws, or a
        // View. Any other source throws IllegalArgumentException.
        private fun context(source: Any): Context = when (source) {
            is Context -> source
            is Fragment -> source.requireContext()
            is View -> source.context
            else -> throw IllegalArgumentException("No context in $source")
        }
    }
}

typealias TextTemplate = StringTemplate
