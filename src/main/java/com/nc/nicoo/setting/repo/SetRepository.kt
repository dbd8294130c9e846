/*
 * Exposes the settings network calls as suspend functions that return ResultVo values. Each one
 * wraps a data source call in runInIO and passes the Response to handleResult, both inherited from
 * BaseRepository. The repository owns a single SetRemoteDataSource and adds no logic beyond this
 * wrapping.
 */
package com.nc.nicoo.setting.repo

import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.header.BaseRepository

class SetRepository : BaseRepository() {
    /**
     * The data source is created with the repository, so its service lookup runs when the
     * repository is constructed.
     */
    private val remoteDataSource = SetRemoteDataSource()
    suspend fun checkUpdate(channel: String, gameBit: Int, nicooBit: Int): ResultVo<UpdateBean> = runInIO { remoteDataSource.checkUpdate(channel, gameBit, nicooBit).handleResult() }
    suspend fun getDetail(id: Int, uid: String): ResultVo<DetailBean> = runInIO { remoteDataSource.getDetail(id, uid).handleResult() }
    suspend fun likeDetail(tid: Int, uid: String): ResultVo<Any> = runInIO { remoteDataSource.likeDetail(tid, uid).handleResult() }
    suspend fun shareDetail(id: Int): ResultVo<Any> = runInIO { remoteDataSource.shareDetail(id).handleResult() }
    suspend fun postFeedContent(
        img: String,
        mailPath: String,
        content: String,
        version: String,
        mac: String,
        area: String,
        android: String,
        type: Int,
        sonType: Int,
        gameVersion: String,
        architecture: String,
        bugLog: String
    ): ResultVo<Any> =
        runInIO {
            // Arguments are passed positionally in the data source's parameter order. Most of them
            // are Strings, so swapping two would still compile but would send values under the
            // wrong JSON keys.
            remoteDataSource.postFeedContent(
                img,
                mailPath,
                content,
                version,
                mac,
                area,
                android,
                type,
                sonType,
                gameVersion,
                architecture,
                bugLog
            ).handleResult()
        }
}
