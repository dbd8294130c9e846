/*
 * Static entry points over Glide. setConfig replaces Glide's singleton with one built from the
 * module's options. load turns an ImageRequest into a request bound to the given context's
 * lifecycle, and clear cancels one.
 */
package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * The app's image loader, over Glide.
 */
class ImageLoader {

    companion object {
        /** Builds Glide with the config's module options; call once, before the first load. */
        fun setConfig(config: ImageConfig) {
            val context = Utils.getAppContext()
            Glide.init(context, GlideBuilder().also { config.module.applyOptions(context, it) })
        }

        fun load(context: Context, request: ImageRequest) {
            var builder = Glide.with(context).load(request.source)
                .placeholder(request.placeholder).error(request.errorPic)
            // Center-crop runs first so the corners are rounded on the view-sized image. With
            // radius 0, Glide keeps its default for the view's scale type.
            if (request.radius > 0) builder = builder.transform(CenterCrop(), RoundedCorners(request.radius))
            builder.into(request.imageView)
        }

        /** Cancels the view's pending load and frees its image. */
        fun clear(context: Context, view: ImageView) = Glide.with(context).clear(view)
    }
}
