/*
 * Binds each IconBean to the item_share layout, putting its menu text in the title and its icon
 * resource into the image view.
 */
package com.nc.nicoo.main.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.naviemu.nicoo.R
import com.nc.nicoo.bean.IconBean

class ShareAdapter(data: MutableList<IconBean>) :
    BaseQuickAdapter<IconBean, BaseViewHolder>(R.layout.item_share, data) {

    override fun convert(helper: BaseViewHolder, item: IconBean) {
        helper.setText(R.id.tv_title, item.menu)
        helper.setImageResource(R.id.iv_icon, item.icon)
    }
}
