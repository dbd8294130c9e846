/*
 * A non-reversed LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and logs
 * it under the tag RecyclerView.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager(context: Context, orientation:Int) : LinearLayoutManager(context, orientation, false) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("RecyclerView", e.message.toString())
        }
    }
}
