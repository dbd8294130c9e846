/*
 * Rebuilds each outgoing request with both headers, replacing any of the same name already set.
 * Both values are read from the app context on every request.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends this app's version code and channel with every request, as the headers versionCode and
 * channel (empty when no channel is known).
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val context = Utils.getAppContext()
        return chain.proceed(chain.request().newBuilder()
            .header("versionCode", DeviceInfo.getVersionCode(context))
            .header("channel", ChannelHelper.getChannel(context) ?: "")
            .build())
    }
}
