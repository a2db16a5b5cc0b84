/*
 * Gathers string helpers as static entry points on one companion. Each forwards its arguments
 * unchanged to the method of the same name on p, t, i, o, StringsKt__StringsKt or
 * StringsKt__IndentKt. None adds checks or conversions, so nullability, exceptions and results are
 * those of the target. The trailing mask and marker parameters are passed through as received.
 */
package kotlin.text

import java.io.IOException

internal class h : t() {
  companion object {
    @JvmStatic
    fun A(text: String?, first: String?, second: String?, flag: Boolean, mask: Int, marker: Any?): String {
      // Forwarded to p, as are B, C, D, E, m, n, o, p, q, r, s, t, v, w and z; their behaviour
      // lives entirely in p.
      return p.A(text, first, second, flag, mask, marker)
    }

    @JvmStatic
    fun B(text: String, other: String, index: Int, flag: Boolean): Boolean {
      return p.B(text, other, index, flag)
    }

    @JvmStatic
    fun C(text: String, other: String, flag: Boolean): Boolean {
      return p.C(text, other, flag)
    }

    @JvmStatic
    fun C0(text: String?, delimiter: Char, fallback: String?, mask: Int, marker: Any?): String {
      // Forwarded to StringsKt__StringsKt, as are D0, E0, F0, I, I0, J, J0, K0, T, U, Z, a0, f0,
      // l0, m0, n0, t0 and u0.
      return StringsKt__StringsKt.C0(text, delimiter, fallback, mask, marker)
    }

    @JvmStatic
    fun D(text: String?, other: String?, index: Int, flag: Boolean, mask: Int, marker: Any?): Boolean {
      return p.D(text, other, index, flag, mask, marker)
    }

    @JvmStatic
    fun D0(text: String?, delimiter: String?, fallback: String?, mask: Int, marker: Any?): String {
      return StringsKt__StringsKt.D0(text, delimiter, fallback, mask, marker)
    }

    @JvmStatic
    fun E(text: String?, other: String?, flag: Boolean, mask: Int, marker: Any?): Boolean {
      return p.E(text, other, flag, mask, marker)
    }

    @JvmStatic
    fun E0(text: String, delimiter: Char, fallback: String): String {
      return StringsKt__StringsKt.E0(text, delimiter, fallback)
    }

    @JvmStatic
    fun F0(text: String?, delimiter: Char, fallback: String?, mask: Int, marker: Any?): String {
      return StringsKt__StringsKt.F0(text, delimiter, fallback, mask, marker)
    }

    @JvmStatic
    fun I(text: CharSequence?, ch: Char, flag: Boolean, mask: Int, marker: Any?): Boolean {
      return StringsKt__StringsKt.I(text, ch, flag, mask, marker)
    }

    @JvmStatic
    fun I0(text: String?, delimiter: Char, fallback: String?, mask: Int, marker: Any?): String {
      return StringsKt__StringsKt.I0(text, delimiter, fallback, mask, marker)
    }

    @JvmStatic
    fun J(text: CharSequence?, other: CharSequence?, flag: Boolean, mask: Int, marker: Any?): Boolean {
      return StringsKt__StringsKt.J(text, other, flag, mask, marker)
    }

    @JvmStatic
    fun J0(text: String?, delimiter: String?, fallback: String?, mask: Int, marker: Any?): String {
      return StringsKt__StringsKt.J0(text, delimiter, fallback, mask, marker)
    }

    @JvmStatic
    fun K0(text: CharSequence): CharSequence {
      return StringsKt__StringsKt.K0(text)
    }

    @JvmStatic
    fun M0(text: String, count: Int): String {
      // M0, N0 and O0 go to t, the superclass of h.
      return t.M0(text, count)
    }

    @JvmStatic
    fun N0(text: CharSequence): Char {
      return t.N0(text)
    }

    @JvmStatic
    fun O0(text: String, count: Int): String {
      return t.O0(text, count)
    }

    @JvmStatic
    fun T(text: CharSequence?, ch: Char, index: Int, flag: Boolean, mask: Int, marker: Any?): Int {
      return StringsKt__StringsKt.T(text, ch, index, flag, mask, marker)
    }

    @JvmStatic
    fun U(text: CharSequence?, other: String?, index: Int, flag: Boolean, mask: Int, marker: Any?): Int {
      return StringsKt__StringsKt.U(text, other, index, flag, mask, marker)
    }

    @JvmStatic
    fun Z(text: CharSequence?, ch: Char, index: Int, flag: Boolean, mask: Int, marker: Any?): Int {
      return StringsKt__StringsKt.Z(text, ch, index, flag, mask, marker)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun a(appendable: Appendable, value: Any?, transform: ((Any?) -> CharSequence)?) {
      // Delegates to i.a, which appends transform(value) when a transform is given. Otherwise it
      // appends a CharSequence as is, a Char as one character and anything else by toString(). An
      // IOException from the Appendable propagates to the caller.
      i.a(appendable, value, transform)
    }

    @JvmStatic
    fun a0(text: CharSequence?, other: String?, index: Int, flag: Boolean, mask: Int, marker: Any?): Int {
      return StringsKt__StringsKt.a0(text, other, index, flag, mask, marker)
    }

    @JvmStatic
    fun f(text: String): String {
      // f and h go to StringsKt__IndentKt.
      return StringsKt__IndentKt.f(text)
    }

    @JvmStatic
    fun f0(text: String, count: Int, ch: Char): String {
      return StringsKt__StringsKt.f0(text, count, ch)
    }

    @JvmStatic
    fun h(text: String?, other: String?, mask: Int, marker: Any?): String {
      return StringsKt__IndentKt.h(text, other, mask, marker)
    }

    @JvmStatic
    fun i(text: String): Int? {
      // Delegates to o.i, which parses a base-10 Int and returns null for an empty string, a lone
      // sign, any character b.b rejects, or a value outside the Int range. For example,
      // "-2147483648" gives Int.MIN_VALUE and "2147483648" gives null.
      return o.i(text)
    }

    @JvmStatic
    fun k(text: String): Long? {
      // Same as i but for Long through o.k: "-9223372036854775808" gives Long.MIN_VALUE, while the
      // same digits without the sign give null.
      return o.k(text)
    }

    @JvmStatic
    fun l0(text: String, other: CharSequence): String {
      return StringsKt__StringsKt.l0(text, other)
    }

    @JvmStatic
    fun m(text: String, other: String, flag: Boolean): Int {
      return p.m(text, other, flag)
    }

    @JvmStatic
    fun m0(text: String, other: CharSequence): String {
      return StringsKt__StringsKt.m0(text, other)
    }

    @JvmStatic
    fun n(chars: CharArray): String {
      return p.n(chars)
    }

    @JvmStatic
    fun n0(text: String, other: CharSequence): String {
      return StringsKt__StringsKt.n0(text, other)
    }

    @JvmStatic
    fun o(chars: CharArray, start: Int, end: Int): String {
      return p.o(chars, start, end)
    }

    @JvmStatic
    fun p(text: String, other: String, flag: Boolean): Boolean {
      return p.p(text, other, flag)
    }

    @JvmStatic
    fun q(text: String?, other: String?, flag: Boolean, mask: Int, marker: Any?): Boolean {
      return p.q(text, other, flag, mask, marker)
    }

    @JvmStatic
    fun r(text: String, other: String, flag: Boolean): Boolean {
      return p.r(text, other, flag)
    }

    @JvmStatic
    fun s(companion: String.Companion): Comparator<*> {
      // The comparator comes back star-projected, so callers must cast it before comparing.
      return p.s(companion)
    }

    @JvmStatic
    fun t(text: CharSequence): Boolean {
      return p.t(text)
    }

    @JvmStatic
    fun t0(text: CharSequence?, delimiters: CharArray?, flag: Boolean, limit: Int, mask: Int, marker: Any?): List<*> {
      // t0 and u0 both return List<*>, leaving callers to cast the elements.
      return StringsKt__StringsKt.t0(text, delimiters, flag, limit, mask, marker)
    }

    @JvmStatic
    fun u0(text: CharSequence?, delimiters: Array<String>?, flag: Boolean, limit: Int, mask: Int, marker: Any?): List<*> {
      return StringsKt__StringsKt.u0(text, delimiters, flag, limit, mask, marker)
    }

    @JvmStatic
    fun v(
      text: String?, offset: Int, other: String?, otherOffset: Int, length: Int, flag: Boolean, mask: Int, marker: Any?
    ): Boolean {
      return p.v(text, offset, other, otherOffset, length, flag, mask, marker)
    }

    @JvmStatic
    fun w(text: CharSequence, count: Int): String {
      return p.w(text, count)
    }

    @JvmStatic
    fun z(text: String?, oldChar: Char, newChar: Char, flag: Boolean, mask: Int, marker: Any?): String {
      return p.z(text, oldChar, newChar, flag, mask, marker)
    }
  }
}
