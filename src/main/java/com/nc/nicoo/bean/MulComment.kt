/*
 * Implements MultiItemEntity so a multi-type list can tell entries apart; each entry copies a
 * record's fields, and most of them are nullable with empty-string defaults.
 */
package com.nc.nicoo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class MulComment(
    var itemTypez:Int = 0,
    val adLink: String?="",
    val content: String?="",
    val gameIcon: String?="",
    val id: Int,
    val img: String?="",
    val thumbupNum: Int,
    val title: String?="",
    val type: String?="",
    val viewNum: Int,
    val packageName: String?="",
    val gameRecommendList: List<MainBean.ListBean.Record.Data> ?= null
) : MultiItemEntity{

    companion object {
       var TYPE_COMMENT_BIG_PICTURE = 1
        var TYPE_COMMENT_SMALL_PICTURE = 2
        var TYPE_COMMENT_GAME_RECOMMEND = 3
        var TYPE_COMMENT_GAME_ADS = 4
    }
    /**
     * Reports the mutable itemTypez, whose default 0 matches none of the four companion codes.
     */
    override val itemType: Int
        get() =itemTypez
}
