/*
 * Appends a value to an Appendable: a given transform wins, else null or a CharSequence goes in as
 * is, a Char as one character, and anything else via toString().
 */
package kotlin.text

import java.io.IOException

internal open class i {
  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun a(appendable: Appendable, value: Any?, transform: ((Any?) -> CharSequence)?) {
      when {
        transform != null -> appendable.append(transform(value))
        value == null || value is CharSequence -> appendable.append(value as? CharSequence)
        value is Char -> appendable.append(value)
        else -> appendable.append(value.toString())
      }
    }
  }
}
