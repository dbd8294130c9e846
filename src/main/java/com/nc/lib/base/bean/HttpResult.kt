package com.nc.lib.base.bean

/**
 * The game-assist API's reply, the same shape as ResultVo.
 */
data class HttpResult<T>(
    val code: String?,
    val msg: String?,
    val data: T? = null
) {
    /** Only the exact string "0" is success. */
    val isSuccess: Boolean
        get() = "0" == code
}
