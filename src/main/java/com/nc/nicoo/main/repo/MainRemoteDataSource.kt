/*
 * Builds MainApiService from the shared engine's Retrofit and forwards each call to it. It returns
 * the raw Retrofit response for the repository to parse.
 */
package com.nc.nicoo.main.repo

import com.nc.lib.base.net.NetEngine
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import retrofit2.Response
import unnamed.MainApiService

class MainRemoteDataSource {

    /**
     * Created at once, so the engine must already be initialised when this class is constructed.
     */
    val mainApiService: MainApiService = NetEngine.instance.getRetrofit("https://api.example").create(MainApiService::class.java)

    suspend fun getMainDetail(current: Int, size: Int) = mainApiService.getMainDetail(current, size)

    suspend fun fetchUpdate(
        channel: String,
        gameBit: Int,
        nicooBit: Int
    ): Response<ResultVo<UpdateBean>> =
        mainApiService.update(channel, gameBit, nicooBit)

    /**
     * Callers choose only the id; the second argument to the service is always 2.
     */
    suspend fun setAd(id: Int): Response<ResultVo<Any>> = mainApiService.setAd(id, 2)

}
