/*
 * Adds RecyclerView item spacing, with half on each side so neighbours sit one full spacing apart,
 * plus a full spacing below.
 */
package com.nc.lib.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 用于定义item之间的间隔
 *
 */
class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer halving drops odd remainders: spacing 5 gives 2 on each side, so neighbours sit
        // 4 apart.
        outRect.left = spacing / 2
        outRect.right = spacing / 2
        outRect.bottom = spacing
    }
}
