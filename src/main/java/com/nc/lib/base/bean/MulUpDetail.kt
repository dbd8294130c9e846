/*
 * Carries one entry of a multi-type list: the adapter reads itemType, which returns the mutable
 * itemTypez, so an entry's view type can be reassigned after it is built; the companion constants
 * are the values itemTypez is meant to hold.
 */
package com.nc.lib.base.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class MulUpDetail(
	/*大类*/
	var itemTypez: Int = 0,
	val id: String,
	val coverId: String,
	//描述
	val description: String,
	//名称
	val title: String,
	val gender: Int,
	val imgName: String,
	//标签
	val subscript: String,

	val status: Int,
	val link: String,
	val singleProducts: List<ClothesBean.Data.ListBean.SingleProduct>? = null,
	/*选中状态*/
	var isSelected: Boolean
) : MultiItemEntity {

	companion object {
		const val COMMON_HEADER = 1
		const val COMMON_OTHER_HEADER = 2
		const val SPAN_CLOTHES_ITEM = 3
		// 武器
		const val SPAN_WEAPON_ITEM = 4
		// 滑板
		const val SPAN_SKATE_ITEM = 5
		// 降落伞
		const val SPAN_PARACHUTE_ITEM = 6
		// 背包
		const val SPAN_BACKPACK_ITEM = 7
	}

	override val itemType: Int get() = itemTypez

}
