/*
 * Generic response envelope with optional data; success means code is exactly "0".
 */
package com.nc.nicoo.bean

data class ResultVo<T>(
    val code: String?,
    val msg: String?,
    val data: T? = null
){
    val isSuccess: Boolean
        get() {
            return "0" == code
        }
}
