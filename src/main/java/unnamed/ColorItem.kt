/*
 * Fixes AccurateItem's tag and title and forwards each selection to one optional callback. Without
 * one, a tap still moves the selection but reports nothing.
 */
package unnamed

import com.nc.lib.base.bean.AccurateBean

/**
 * The crosshair colours of AccurateView.
 */
class ColorItem(items: List<AccurateBean>) : AccurateItem(items, "mAccurateColorItem", "Color") {
    interface Callback {
        fun onColorSelected(colorTag: String, oldPosition: Int, newPosition: Int)
    }

    private var callback: Callback? = null

    /**
     * A later call replaces the earlier callback.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onSelected(tag: String, oldPosition: Int, newPosition: Int) {
        callback?.onColorSelected(tag, oldPosition, newPosition)
    }
}
