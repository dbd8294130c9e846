/*
 * Models a nested payload: Data groups hold ListBean entries, which may in turn hold SingleProduct
 * items, alongside one Cart. Only Data.isSelected and ListBean.status are var, so those are the
 * only fields callers can change in place.
 */
package com.nc.lib.base.bean

data class ClothesBean(
    val Clothing: List<Data>,
    val cart: Cart
){
    data class Data(
        val cid: Int,
        val clothingList: List<ListBean>,
        val id: String,
        val name: String,
        var isSelected: Boolean,
        val sort: Int,
        val status: Int
    ) {
        /**
         * singleProduct defaults to an empty string and singleProducts to null, and both are
         * nullable types, so readers must handle null.
         */
        data class ListBean(
            val fid: String,
            val fup: String,
            val gender: Int,
            val id: String,
            val img: String,
            val singleProduct: String? = "",
            val singleProducts: List<SingleProduct>? = null,
            val sort: Int,
            var status: Int,
            val subscript: String
        ){
            /**
             * Unlike ListBean, this type holds fid and fup as Int.
             */
            data class SingleProduct(
                val fid: Int,
                val fup: Int,
                val gender: Int,
                val id: String,
                val img: String,
                val sort: Int,
                val status: Int,
                val subscript: String
            )
        }
    }

    data class Cart(
        val content: String,
        val id: Int,
        val img: String,
        val link: String,
        val position: Int,
        val status: Int
    )
}
