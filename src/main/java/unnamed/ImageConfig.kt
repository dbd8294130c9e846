package unnamed

import com.bumptech.glide.module.AppGlideModule
import com.nc.lib.imageloader.glide.LibGlideModule

/**
 * How ImageLoader's Glide is built: the module whose applyOptions (disk and memory caches, default
 * request options) Glide is set up with.
 */
class ImageConfig(val module: AppGlideModule = LibGlideModule())
