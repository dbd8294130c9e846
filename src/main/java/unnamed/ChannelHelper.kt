/*
 * Reads the Walle channel on every call and adds it, with a placement name, to ad links through
 * Uri.Builder, which encodes each value.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.meituan.android.walle.WalleChannelReader

/**
 * The channel the APK was packed with (Walle); null on a build without one.
 */
object ChannelHelper {
    fun getChannel(context: Context): String? = WalleChannelReader.getChannel(context)

    /**
     * Puts the channel ("APP-Test" without one, as elsewhere), the placement and any [extra] into
     * the ad link as query parameters; "" for a missing link.
     */
    fun replaceUrl(context: Context, url: String?, position: String, extra: Map<String, String>?): String {
        if (url.isNullOrEmpty()) return ""
        val builder = Uri.parse(url).buildUpon()
            .appendQueryParameter("channel", getChannel(context) ?: "APP-Test")
            .appendQueryParameter("position", position)
        // Extras come after channel and position, and a repeated key is appended a second time
        // rather than replaced. Example: extra {"a":"1"} on a link without a query gives channel,
        // position, then a=1.
        extra?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}
