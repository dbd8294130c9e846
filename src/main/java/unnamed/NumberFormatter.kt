/*
 * Reads the decimal digits from the highest, giving each non-zero digit its unit inside a
 * four-digit group and ending each group with its marker.
 */
package unnamed

import java.math.BigDecimal

/**
 * Writes a whole number in Chinese numerals, as the event ids use them: 64 is "六十四",
 * 10005 "一万零五", 1661 "一千六百六十一".
 */
object NumberFormatter {
    private const val DIGITS = "零一二三四五六七八九"
    private val UNITS = arrayOf("", "十", "百", "千")
    private val GROUPS = arrayOf("", "万", "亿", "万亿")

    fun format(number: BigDecimal): String {
        val digits = number.toBigInteger().toString()
        val text = StringBuilder()
        var zero = false
        var groupUsed = false
        digits.forEachIndexed { i, c ->
            val power = digits.length - 1 - i
            if (c == '0') {
                // Zeros print nothing and mark a gap only once text exists. For 10005, the three
                // zeros after 一万 set the flag, so 零 goes before 五.
                zero = text.isNotEmpty()
            } else {
                if (zero) text.append('零')
                zero = false
                groupUsed = true
                text.append(DIGITS[c - '0']).append(UNITS[power % 4])
            }
            if (power % 4 == 0) {
                // A group's marker is written only when that group had a non-zero digit, so
                // 100000000 gives 一亿 with no 万.
                if (groupUsed) text.append(GROUPS[power / 4])
                groupUsed = false
            }
        }
        // 16 reads "十六", not "一十六".
        if (text.startsWith("一十")) text.deleteCharAt(0)
        // Only an input of zero leaves the text empty.
        return if (text.isEmpty()) "零" else text.toString()
    }
}
