/*
 * Immutable data classes describe a paged list: MainBean holds one ListBean of paging counters and
 * Record entries, and each Record may nest Data items.
 */
package com.nc.nicoo.bean

data class MainBean(
    val `List`: ListBean
) {
    data class ListBean(
        val current: Int,
        val pages: Int,
        val records: List<Record>,
        val size: Int,
        val total: Int
    ) {
        data class Record(
            val adLink: String,
            val cartType: String,
            val content: String,
            val gameIcon: String,
            val gameRecommendList: List<Data>? = null,
            val id: Int,
            val img: String,
            val thumbupNum: Int,
            val title: String,
            val packageName:String,
            val type: String,
            val viewNum: Int
        )  {
            /**
             * Data repeats most Record fields and adds sort and status.
             */
            data class Data(
                val adLink: String,
                val cartType: String,
                val content: String,
                val gameIcon: String,
                val id: Int,
                val img: String,
                val packageName:String,
                val sort: Int,
                val status: Int,
                val title: String,
                val type: String
            )
        }
    }
}
