/*
 * One bold span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
 * either end unbolded.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

object StyledText {
    /** [text] in bold, for dialog buttons. */
    fun style(context: Context, text: String): CharSequence =
        SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
