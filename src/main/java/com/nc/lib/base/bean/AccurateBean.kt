/*
 * Holds a mutable selection flag and an integer cover value.
 */
package com.nc.lib.base.bean

data class AccurateBean(
    var isSelected: Boolean,
    var cover: Int
)
