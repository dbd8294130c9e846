/*
 * Shared helpers for repositories: parseResult turns a Retrofit response into a ResultVo, and
 * runInIO runs a suspending block on the IO dispatcher.
 */
package com.nc.nicoo.header

import com.nc.nicoo.bean.ResultVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

abstract class BaseRepository {

    fun <T> parseResult(response: Response<ResultVo<T>>): ResultVo<T> {
        val result = response.body()
        // 请求成功且数据解析成功
        if (response.isSuccessful && result != null) return result
        // A failed response or a missing body becomes a ResultVo holding the HTTP code as text
        // plus the message; for example, a 404 gives "404".
        return ResultVo(response.code().toString(), response.message())
    }

    fun <T> Response<ResultVo<T>>.handleResult(): ResultVo<T> = parseResult(this)

    suspend fun <T> runInIO(block: suspend () -> T) = withContext(Dispatchers.IO) { block() }

}
