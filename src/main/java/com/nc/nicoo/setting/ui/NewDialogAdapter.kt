/*
 * Binds each string to one row. The check mark is set visible or hidden on every bind, so a
 * recycled row never keeps a stale mark. checkedPosition is fixed at construction, so moving the
 * mark means building a new adapter.
 */
package com.nc.nicoo.setting.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.naviemu.nicoo.R

/**
 * Rows of the item dialog; only the row at checkedPosition shows its check mark.
 */
class NewDialogAdapter(list: ArrayList<String>, private val checkedPosition: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_new_dialog_row, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_title, item)
        holder.setVisible(R.id.ig_select, holder.layoutPosition == checkedPosition)
    }
}
