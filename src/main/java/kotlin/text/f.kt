/*
 * Presents a matcher's groups as a list of strings. The size is the group count plus one, so index
 * 0 is the whole match. A group that returns null reads as an empty string. The lateinit c must be
 * set before any read.
 */
package kotlin.text

import app.compat.PrimitiveList

class f : PrimitiveList<String>() {
  internal lateinit var c: MatcherMatchResult

  override fun get(index: Int): String = MatcherMatchResult.b(c).group(index) ?: ""

  fun a(element: String): Boolean = super.contains(element)

  fun c(element: String): Int = super.indexOf(element)

  fun d(element: String): Int = super.lastIndexOf(element)

  override val size: Int get() = MatcherMatchResult.b(c).groupCount() + 1

  override fun contains(element: String): Boolean = a(element)

  override fun indexOf(element: String): Int = c(element)

  override fun lastIndexOf(element: String): Int = d(element)
}
