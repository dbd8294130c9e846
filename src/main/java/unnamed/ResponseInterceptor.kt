/*
 * Failures are logged through Logger.d, so they show only while Logger.isDebug is set. The body is
 * left unread for the caller.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Hands every response on unchanged; a non-2xx one is logged with its status and URL.
 */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) Logger.d("HTTP ${response.code} ${response.request.url}")
        return response
    }
}
