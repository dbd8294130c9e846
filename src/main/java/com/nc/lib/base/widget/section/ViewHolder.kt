package com.nc.lib.base.widget.section

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of every row a Section makes (items, header, footer, loading, failed, empty).
 */
open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
