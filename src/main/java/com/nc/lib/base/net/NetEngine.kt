/*
 * Holds one shared network setup for the process. init stores the context, debug flag and optional
 * cache, and addInterceptor collects interceptors; all of these go into an OkHttpClient that is
 * built when first needed. getRetrofit wraps that client in a Retrofit with Gson conversion and
 * RxJava2 call adapters, and keeps one Retrofit per effective base URL. The order of calls
 * matters: init, then any addInterceptor, then client or Retrofit requests, because settings are
 * read only when the client is built and each Retrofit keeps the client it was given.
 */
package com.nc.lib.base.net

import android.content.Context
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

/**
 * description：引擎
 */
class NetEngine {

    companion object {
        /**
         * Created lazily under a lock, so every caller shares one engine and its state.
         */
        val instance: NetEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetEngine() }
    }

    private var context: Context? = null
    private var debug = false
    private var okHttpClient: OkHttpClient? = null
    private var cache: Cache? = null
    private val interceptors = ArrayList<Interceptor>()
    /**
     * Values are in seconds, since the builder applies TimeUnit.SECONDS. No method here changes
     * them, so each stays at 60.
     */
    private var connectTimeout: Long = 60
    private var writeTimeout: Long = 60
    private var readTimeout: Long = 60
    /**
     * Keyed by the base URL actually used, so repeated calls for the same URL return the same
     * Retrofit.
     */
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    fun addInterceptor(interceptor: Interceptor): NetEngine {
        interceptors.add(interceptor)
        return this
    }

    fun init(context: Context, debug: Boolean, cache: Cache?): NetEngine {
        this.context = context
        this.cache = cache
        this.debug = debug
        return this
    }

    /**
     * Each call builds a new client and replaces the stored one. Retrofits created earlier keep
     * the client they were given.
     */
    fun buildOkHttpClient() : OkHttpClient {
        // Only presence is checked; init must run before any client or Retrofit is requested.
        if (context == null) {
            throw RuntimeException("Must call init(context, cache) first !")
        }
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .cache(cache)

        // The logging interceptor is added before the custom ones. It therefore logs a request
        // before they alter it, and logs the response after they return.
        if (debug) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }
        okHttpClient = builder.build()
        return okHttpClient!!
    }

    fun getOkHttpClient(): OkHttpClient {
        if (context == null) {
            throw RuntimeException("Must call init(context, cache) first !")
        }
        // The client is built only once. Later calls return that same client unless
        // buildOkHttpClient is called directly.
        if (okHttpClient == null) {
            okHttpClient = buildOkHttpClient()
        }
        return okHttpClient!!
    }

    fun getRetrofit(givenUrl: String): Retrofit {
        // The system property api.base.url, when set, replaces the given URL (and keys the cache)
        val baseUrl = System.getProperty("api.base.url") ?: givenUrl
        // For example, two calls with the same URL and no system property return one Retrofit.
        // When the property is set, every call shares one entry, whatever URL is passed.
        if (this.retrofits.containsKey(baseUrl)) {
            return this.retrofits[baseUrl]!!
        } else {
            //获取retrofit的实例
            val retrofit = Retrofit.Builder()
                //设置请求的域名
                .baseUrl(baseUrl)
                //设置自定义的okhttp
                .client(getOkHttpClient())
                //设置gson解析
                .addConverterFactory(GsonConverterFactory.create())
                // Observable return types (GameService)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //创建
                .build()
            this.retrofits[baseUrl] = retrofit
            return retrofit
        }
    }
}
