/*
 * Builder collects the fields through fluent setters, and build() makes the fixed request that
 * ImageLoader.load reads. The radius reaches the request only when setRoundCorner was given true,
 * so setRoundCorner(false, 8) builds with radius 0.
 */
package unnamed

import android.widget.ImageView

/**
 * One image to show: the source (URL, resource id, file, ...), the view it goes into, the images
 * shown while loading and on failure (0 = none), and the corner radius in px (0 = square).
 */
class ImageRequest(val source: Any?, val imageView: ImageView, val placeholder: Int, val errorPic: Int, val radius: Int) {

    class Builder {
        var source: Any? = null
        var imageView: ImageView? = null
        var placeholder = 0
        var errorPic = 0
        private var roundCorner = false
        private var radius = 0

        fun source(source: Any) = apply { this.source = source }
        fun into(view: ImageView) = apply { imageView = view }
        fun placeholder(resId: Int) = apply { placeholder = resId }
        /**
         * Both values are kept as given; build() decides whether the radius counts.
         */
        fun setRoundCorner(round: Boolean, radius: Int) = apply { roundCorner = round; this.radius = radius }

        /** The view must have been given (into or imageView). */
        fun build() = ImageRequest(source, imageView!!, placeholder, errorPic, if (roundCorner) radius else 0)
    }
}
