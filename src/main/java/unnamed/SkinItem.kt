/*
 * AccurateItem reports a selection through onSelected, and this class relays it unchanged to the
 * one Callback set. A selection made before setCallback is dropped.
 */
package unnamed

import com.nc.lib.base.bean.AccurateBean

/**
 * The crosshair styles of AccurateView.
 */
class SkinItem(items: List<AccurateBean>) : AccurateItem(items, "mAccurateSkinItem", "Crosshair") {
    interface Callback {
        fun onSkinSelected(skinTag: String, oldPosition: Int, newPosition: Int)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onSelected(tag: String, oldPosition: Int, newPosition: Int) {
        callback?.onSkinSelected(tag, oldPosition, newPosition)
    }
}
