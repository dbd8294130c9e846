/*
 * Each method runs the matching remote call on the IO dispatcher and turns the response into a
 * ResultVo through parseResult.
 */
package com.nc.nicoo.main.repo

import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.header.BaseRepository

class MainRepository : BaseRepository() {

    /**
     * Constructing this repository also constructs the data source, so NetEngine must already be
     * initialised.
     */
    private val remoteDataSource = MainRemoteDataSource()

    suspend fun getMainDetail(current: Int, size: Int) = runInIO { parseResult(remoteDataSource.getMainDetail(current, size)) }

    suspend fun checkUpdate(
        channel: String,
        gameBit: Int,
        nicooBit: Int
    ): ResultVo<UpdateBean> =
        runInIO { parseResult(remoteDataSource.fetchUpdate(channel, gameBit, nicooBit)) }

    suspend fun setAd(id: Int) = runInIO { parseResult(remoteDataSource.setAd(id)) }

}
