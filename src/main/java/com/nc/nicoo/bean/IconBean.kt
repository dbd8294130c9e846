/*
 * Pairs a menu label, empty by default, with an Int icon.
 */
package com.nc.nicoo.bean

data class IconBean(
    val menu: String = "",
    val icon: Int
)
