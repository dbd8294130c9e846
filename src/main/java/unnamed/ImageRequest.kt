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

        /** The source as a URL. */
        var imageUrl: String?
            get() = source as? String
            set(value) { source = value }

        fun source(source: Any) = apply { this.source = source }
        fun load(model: Any) = source(model)
        fun url(url: String) = source(url)
        fun into(view: ImageView) = apply { imageView = view }
        fun placeholder(resId: Int) = apply { placeholder = resId }
        fun setRoundCorner(round: Boolean, radius: Int) = apply { roundCorner = round; this.radius = radius }
        fun round(round: Boolean, radius: Int) = setRoundCorner(round, radius)

        /** The view must have been given (into or imageView). */
        fun build() = ImageRequest(source, imageView!!, placeholder, errorPic, if (roundCorner) radius else 0)
    }
}
