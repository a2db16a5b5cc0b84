/*
 * Splits both the pattern and the path on slashes, dropping empty segments, then walks the two
 * segment lists recursively. Each plain segment is matched by turning it into a regex. matches
 * ignores case.
 */
package app.compat

/** Glob matching of slash-separated paths: "**" spans any number of folders, "*" and "?" stay within one name. */
object GlobMatcher {
    fun matches(pattern: String, path: String): Boolean = matchPath(pattern, path, false)

    fun matchPath(pattern: String, path: String, caseSensitive: Boolean): Boolean =
        match(split(pattern), 0, split(path), 0, caseSensitive)

    private fun split(s: String) = s.split('/').filter { it.isNotEmpty() }

    private fun match(p: List<String>, i: Int, s: List<String>, j: Int, cs: Boolean): Boolean = when {
        i == p.size -> j == s.size
        p[i] == "**" -> (j..s.size).any { match(p, i + 1, s, it, cs) }
        j == s.size -> false
        else -> matchName(p[i], s[j], cs) && match(p, i + 1, s, j + 1, cs)
    }

    private fun matchName(p: String, s: String, cs: Boolean): Boolean {
        // Literal parts are escaped, so dots and brackets in a name match only themselves.
        val regex = p.split('*').joinToString(".*") { part -> part.split('?').joinToString(".") { Regex.escape(it) } }
        return Regex(regex, if (cs) emptySet() else setOf(RegexOption.IGNORE_CASE)).matches(s)
    }
}
