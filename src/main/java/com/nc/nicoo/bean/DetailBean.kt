/*
 * Data holder for a detail record whose fields sit in a nested faqinfo object. Both are data
 * classes, so equality and copy are generated.
 */
package com.nc.nicoo.bean

data class DetailBean(val faqinfo: Faqinfo) {
    data class Faqinfo(
        val cartType: String,
        val content: String,
        val id: Int,
        val img: String,
        val shareNum: Int,
        val sort: Int,
        val status: Int,
        val thumbup: Int,
        val thumbupNum: Int,
        val title: String,
        val type: String,
        val viewNum: Int
    )
}
