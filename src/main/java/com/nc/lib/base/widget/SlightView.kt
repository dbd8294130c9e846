package com.nc.lib.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.nc.lib.base.R

class SlightView(context: Context) : BaseFloatingView(context) {
    override fun createContentView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.ml_slight_layout, this, false)
    }

    /**
     * The name joins both numbers without a separator: skin 1 and colour 12 and skin 11 and colour
     * 2 both give img_skin_112. An unknown name yields id 0.
     */
    fun setSkinImage(skinIndex: Int, colorIndex: Int){
        findCachedView<ImageView>(R.id.slightImage).setImageResource(
            context.resources.getIdentifier("img_skin_$skinIndex$colorIndex","mipmap",context.packageName))
    }

}
