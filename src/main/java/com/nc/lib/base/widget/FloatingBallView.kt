/*
 * A draggable floating ball whose setting icon is fully opaque while being dragged and dimmed to
 * 0.4 alpha otherwise. setTouchable passes straight through to the base view.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.nc.lib.base.R

class FloatingBallView(context: Context): BaseFloatingView(context) {
    override var movable = true

    override fun onDragStateChanged(dragging: Boolean) {
        if (dragging) {
            findCachedView<ImageView>(R.id.settingImageView).alpha = 1f
        } else {
            // Uses the same 0.4 as dimSettingIcon, so the icon rests in the same dimmed state
            // either way.
            findCachedView<ImageView>(R.id.settingImageView).alpha = 0.4f
        }
    }

    override fun createContentView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.floating_layout, null)
    }

    fun dimSettingIcon() {
        findCachedView<ImageView>(R.id.settingImageView).alpha = 0.4f
    }

    fun setTouchable(touchable:Boolean){
        updateTouchable(touchable)
    }

}
