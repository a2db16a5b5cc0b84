/*
 * Compares two characters for equality, optionally ignoring case by matching their upper-case
 * forms or the lower-case forms of those upper-cased characters.
 */
package kotlin.text

internal open class c : b() {
  companion object {
    @JvmStatic
    fun d(first: Char, second: Char, ignoreCase: Boolean): Boolean {
      if (first == second) return true
      if (!ignoreCase) return false

      val upperFirst = Character.toUpperCase(first)
      val upperSecond = Character.toUpperCase(second)
      if (upperFirst == upperSecond) return true

      // Compares the lower-case forms of the upper-cased characters
      if (Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)) return true

      return false
    }
  }
}
