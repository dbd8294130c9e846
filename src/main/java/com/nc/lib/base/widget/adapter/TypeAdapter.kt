/*
 * Binds each clothing-type entry into one list row, shown either as an icon or as its name
 * depending on displayMode. On every bind, convert compares the row's position with
 * selectedPosition to choose the row's background and, in icon mode, a default or hover drawable.
 * It then passes any matching clothing entry to loadItemImage, which uses a packaged drawable when
 * one exists and the remote image otherwise. setSelectedPosition and setDisplayMode only store
 * values, while updateSelection also flips isSelected and asks for rows to be rebound.
 */
package com.nc.lib.base.widget.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nc.lib.base.bean.ClothesBean
import unnamed.CoverConfig
import unnamed.ImageLoader
import unnamed.ImageRequest
import com.nc.lib.base.R

/**
 * The row layout is setting_item_type, and data is the list held by the base adapter, which
 * updateSelection indexes directly.
 */
class TypeAdapter(data: MutableList<ClothesBean.Data>) : BaseQuickAdapter<ClothesBean.Data, BaseViewHolder>(R.layout.setting_item_type, data) {
    /**
     * A value of 101 switches convert to icon mode; any other value, including the default 0,
     * gives text mode.
     */
    @JvmField
    var displayMode = 0
    @JvmField
    var selectedPosition = 0

    /**
     * Only stores the value and does not notify the adapter, so rows already on screen keep their
     * old background until they are rebound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
    fun setDisplayMode(mode: Int) {
        displayMode = mode
    }
    /**
     * Every branch decides the row's look from holder.adapterPosition compared with
     * selectedPosition, never from the item's isSelected flag.
     */
    override fun convert(holder: BaseViewHolder, item: ClothesBean.Data) {
        if (displayMode == 101) {
            // 图片展示模式
            holder.setGone(R.id.mTypeTx, true)
            holder.setVisible(R.id.mTypeImage, true)
            // An id with no branch here gets no icon or background set during this bind.
            when (item.id) {
                "11" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_face_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_face)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    // Keeps only entries whose id equals the configured value as a string. With no
                    // match, the default drawable set above stays; each match starts a load into
                    // the same mTypeImage.
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover11.toString() }
                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }

                }
                "12" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_combination_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_combination)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover12.toString() }

                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }
                }
                "8" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_glasses_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_glasses)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover8.toString() }
                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }
                }
                "3" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_coat_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_coat)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover3.toString() }
                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }
                }
                "4" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_blouse_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_blouse)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover4.toString() }

                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }
                }
                "5" -> {
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_shoes_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_shoes)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                    val beanList = item.clothingList.asSequence().filter { it.id == CoverConfig.instance().skinCover5.toString() }

                    for (bean in beanList) {
                        loadItemImage(holder, bean)
                    }
                }
                "107" -> {
                    // This id only gets its default or hover drawable, and no clothing entry is
                    // loaded over it.
                    if (holder.adapterPosition == selectedPosition)  {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_set_hover)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
                    } else {
                        holder.setImageResource(R.id.mTypeImage, R.drawable.default_set)
                        holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
                    }
                }
            }

            // 可初始化设置透明度
            holder.itemView.alpha = 0.9f
        } else {
            // 文字展示模式
            holder.setGone(R.id.mTypeImage, true)
            holder.setVisible(R.id.mTypeTx, true)
            holder.setText(R.id.mTypeTx, item.name)
            // 可初始化设置透明度
            holder.itemView.alpha = 0.9f
            // 根据当前选中位置设置背景
            if (holder.adapterPosition == selectedPosition) {
                holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_btn)
            } else {
                holder.setBackgroundResource(R.id.cl_type, R.drawable.bg_style_un_btn)
            }
        }
    }

    /**
     * Looks up a packaged drawable named skin_<fid>_<id>, so fid 3 and id 7 give skin_3_7.
     * getIdentifier returns 0 when no such drawable exists.
     */
    fun loadItemImage(holder: BaseViewHolder,bean: ClothesBean.Data.ListBean) {
        val resId = context.resources.getIdentifier(
            "skin_${bean.fid}_${bean.id}",
            "drawable",
            context.packageName
        )
        // The request targets mTypeImage, the view convert has just set to a default drawable, so
        // a finished load replaces that drawable.
        ImageLoader.load(context, ImageRequest.Builder().apply {
            // A resource id of 0 means the lookup failed, so the entry's img is used as the source
            // instead.
            source(if (resId != 0) resId else bean.img)
            into(holder.getView<ImageView>(R.id.mTypeImage))
        }.build()
        )
    }
    /**
     * 更新选中状态，处理同步逻辑
     */
    fun updateSelection(position: Int) {
        // Reselecting the current row does nothing. Both the old and the new position must be
        // valid indexes into data.
        if (position == selectedPosition) return

        // 更新数据中的选中状态
        data[selectedPosition].isSelected = false
        // Asks for rebinds from the old position onward so that row loses its highlight
        // background.
        notifyItemRangeChanged(selectedPosition,  data.size)

        data[position].isSelected = true
        // Asks for rebinds from the new position onward so that row picks up the highlight.
        notifyItemRangeChanged(position,  data.size)

        // Assigned after the notify calls. RecyclerView runs those rebinds on a later layout pass,
        // so by then convert already sees the new value.
        selectedPosition = position
    }

}
