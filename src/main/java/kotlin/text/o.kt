/*
 * Parses Int and Long values from text in a radix, base 10 by default, returning null instead of
 * throwing on bad input. Digits are accumulated as a negative number so that MIN_VALUE fits, since
 * its magnitude has no positive counterpart. The sign is flipped at the end unless the text began
 * with '-'.
 */
package kotlin.text

internal open class o : n() {
  companion object {
    @JvmStatic
    fun i(text: String): Int? = j(text, 10)

    @JvmStatic
    fun j(text: String, radix: Int): Int? {
      a.a(radix)

      val length = text.length
      if (length == 0) return null

      var index = 0
      val isNegative: Boolean
      val limit: Int

      val firstChar = text[0]
      // Characters below '0' include '+' and '-'; any other such leading character rejects the
      // text.
      if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        index = 1
        if (firstChar == '-') {
          isNegative = true
          limit = Int.MIN_VALUE
        } else if (firstChar == '+') {
          isNegative = false
          limit = -Int.MAX_VALUE
        } else {
          return null
        }
      } else {
        isNegative = false
        limit = -Int.MAX_VALUE
      }
      val limitForMaxRadix = (-Int.MAX_VALUE) / Character.MAX_RADIX
      var limitBeforeMul = limitForMaxRadix
      var result = 0

      while (index < length) {
        val digit = b.b(text[index], radix)
        if (digit < 0) return null

        // limitBeforeMul starts at the bound for radix 36. The first time result drops below it,
        // it is replaced by limit / radix for the actual radix, and a second crossing means the
        // next multiply would overflow. In radix 10 without a sign, the new bound is -214748364.
        if (result < limitBeforeMul) {
          if (limitBeforeMul != limitForMaxRadix) return null

          limitBeforeMul = limit / radix

          if (result < limitBeforeMul) return null
        }

        result *= radix

        // This catches a subtraction that would pass limit. For "2147483648", the last step gives
        // -2147483640 < -2147483647 + 8, so the result is null. With a leading '-', limit + 8 is
        // -2147483640, which passes, giving Int.MIN_VALUE.
        if (result < limit + digit) return null

        result -= digit
        index += 1
      }

      return if (isNegative) result else -result
    }

    @JvmStatic
    fun k(text: String): Long? = l(text, 10)

    @JvmStatic
    fun l(text: String, radix: Int): Long? {
      a.a(radix)

      val length = text.length
      if (length == 0) return null

      var index = 0
      var isNegative = false
      // Unsigned and '+' text keep -Long.MAX_VALUE; only '-' lowers the limit to Long.MIN_VALUE.
      var limit = -Long.MAX_VALUE

      val firstChar = text[0]
      if (firstChar < '0') {
        if (length == 1) return null

        index = 1
        if (firstChar == '-') {
          isNegative = true
          limit = Long.MIN_VALUE
        } else if (firstChar != '+') {
          return null
        }
      }

      var result = 0.toLong()
      val limitForMaxRadix = (-Long.MAX_VALUE) / Character.MAX_RADIX
      var limitBeforeMul: Long = limitForMaxRadix

      while (index < length) {
        val digit = b.b(text[index], radix)
        if (digit < 0) return null
        if (result < limitBeforeMul) {
          if (limitBeforeMul != limitForMaxRadix) return null

          limitBeforeMul = limit / radix
          if (result < limitBeforeMul) return null
        }
        result *= radix
        if (result < limit + digit) return null
        result -= digit
        index += 1
      }

      return if (isNegative) result else -result
    }
  }
}
