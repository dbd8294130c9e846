/*
 * Bundles integer status codes, a sex value and a three-coordinate position.
 */
package com.nc.lib.base.bean

data class GameStatusBean(
    val download: Int,
    val gameStatus: Int,
    val pos: Pos,
    val sex: Int
) {
    data class Pos(
        val x: Double,
        val y: Double,
        val z: Double
    )
}
