/*
 * Customizes Glide's app-wide setup. applyOptions puts a disk cache in internal cache storage,
 * scales the calculated memory cache and bitmap pool sizes up, and sets default options for every
 * request. Manifest parsing is turned off, so Glide modules declared in manifests are not read.
 */
package com.nc.lib.imageloader.glide

import android.content.Context
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.Registry
import com.bumptech.glide.request.RequestOptions

class LibGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The size is in bytes: 128 * 240 * 1024 = 31,457,280, about 30 MiB, kept in a "glide"
        // folder of the app's internal cache directory.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, "glide", 128 * 240 * 1024))

        // The calculator derives default sizes from the device; they are read here only so they
        // can be scaled.
        val calculator = MemorySizeCalculator.Builder(context).build()
        val defaultMemoryCacheSize = calculator.memoryCacheSize
        val defaultBitmapPoolSize = calculator.bitmapPoolSize

        // Memory cache and bitmap pool get 20% more than the calculated defaults
        val customMemoryCacheSize = (1.2 * defaultMemoryCacheSize).toLong()
        val customBitmapPoolSize = (1.2 * defaultBitmapPoolSize).toLong()

        builder.setMemoryCache(LruResourceCache(customMemoryCacheSize))
        builder.setBitmapPool(LruBitmapPool(customBitmapPoolSize))

        // Requests skip the memory cache by default, so the enlarged memory cache only serves
        // requests that opt back in. DATA stores the unmodified source data on disk, not
        // transformed results.
        val requestOptions = RequestOptions().skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
        builder.setDefaultRequestOptions(requestOptions)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
