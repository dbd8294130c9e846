package com.nc.nicoo.setting.api

import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import retrofit2.http.Body
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Query

interface SetApiService {
    /**
     * Each call suspends and returns the whole HTTP response, so callers check the status and
     * unwrap ResultVo themselves. Ids and uid are sent as query parameters, even on POST.
     */
    @POST("/api/nicoofaq/info")
    suspend fun getFaqDetail(@Query("id")id: Int, @Query("uid")uid: String): Response<ResultVo<DetailBean>>

    @POST("/api/nicoofaq/share")
    suspend fun shareFaq(@Query("id")id:Int): Response<ResultVo<Any>>

    @POST("/api/nicoofaq/action")
    suspend fun postFaqAction(@Query("tid") tid: Int, @Query("uid") uid: String, @Query("action") action: String): Response<ResultVo<Any>>

    @POST("/api/bugpost/post")
    suspend fun postBugReport(@Body requestBody: RequestBody): Response<ResultVo<Any>>

    @GET("/api/updateApp/updateAPP")
    suspend fun checkUpdate(@Query("name") name: String, @Query("gameBit") gameBit: Int, @Query("nicooBit") nicooBit: Int): Response<ResultVo<UpdateBean>>


}
