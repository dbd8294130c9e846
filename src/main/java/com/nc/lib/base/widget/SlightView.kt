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
     * The name joins both numbers without a separator: color 1 and index 12 and color 11 and index
     * 2 both give img_skin_112. An unknown name yields id 0.
     */
    fun setSkinImage(skinColor: Int, skinIndex: Int){
        findCachedView<ImageView>(R.id.slightImage).setImageResource(
            context.resources.getIdentifier("img_skin_$skinColor$skinIndex","mipmap",context.packageName))
    }

}
