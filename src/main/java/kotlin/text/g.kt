/*
 * Builds match results and index ranges from java.util.regex objects and folds option values into
 * one flags int; each public method forwards to a private one.
 */
package kotlin.text

import java.util.regex.Matcher
import app.compat.CollectionWrapper
import app.compat.MatchResult
import app.compat.RangeFactory

class g {
  companion object {
    @JvmStatic
    fun a(matcher: Matcher, from: Int, input: CharSequence): MatchResult? {
      return f(matcher, from, input)
    }

    @JvmStatic
    fun b(matcher: Matcher, input: CharSequence): MatchResult? {
      return g(matcher, input)
    }

    @JvmStatic
    fun c(result: java.util.regex.MatchResult): CollectionWrapper {
      return h(result)
    }

    @JvmStatic
    fun d(result: java.util.regex.MatchResult, groupIndex: Int): CollectionWrapper {
      return i(result, groupIndex)
    }

    @JvmStatic
    fun e(options: Iterable<e>): Int {
      return j(options)
    }

    private fun f(matcher: Matcher, from: Int, input: CharSequence): MatchResult? {
      // find(from) searches from that index on; with no match it returns null instead of a result
      // object.
      if (!matcher.find(from)) return null
      return MatcherMatchResult(matcher, input)
    }

    private fun g(matcher: Matcher, input: CharSequence): MatchResult? {
      // matches() needs the whole input region to match, not just a part of it.
      if (!matcher.matches()) return null
      return MatcherMatchResult(matcher, input)
    }

    private fun h(result: java.util.regex.MatchResult): CollectionWrapper {
      return RangeFactory.create(result.start(), result.end())
    }

    private fun i(result: java.util.regex.MatchResult, groupIndex: Int): CollectionWrapper {
      // A group that did not take part has start and end of -1, and these reach RangeFactory as
      // they are.
      return RangeFactory.create(result.start(groupIndex), result.end(groupIndex))
    }

    private fun j(options: Iterable<e>): Int {
      var flags = 0
      for (option in options) {
        // Values are ORed, so duplicate options add nothing and an empty iterable gives 0.
        flags = flags or option.value
      }
      return flags
    }
  }
}
