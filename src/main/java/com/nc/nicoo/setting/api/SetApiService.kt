package com.nc.nicoo.setting.api

import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import retrofit2.http.Body as RequestBodyParam
import okhttp3.RequestBody as RequestPayload
import retrofit2.http.GET as HttpGet
import retrofit2.Response as HttpResponse
import retrofit2.http.POST as HttpPost
import retrofit2.http.Query as QueryParam

interface SetApiService {
    /**
     * Each call suspends and returns the whole HTTP response, so callers check the status and
     * unwrap ResultVo themselves. Ids and uid are sent as query parameters, even on POST.
     */
    @HttpPost("/api/nicoofaq/info")
    suspend fun getFaqDetail(@QueryParam("id")id: Int, @QueryParam("uid")uid: String): HttpResponse<ResultVo<DetailBean>>

    @HttpPost("/api/nicoofaq/share")
    suspend fun shareFaq(@QueryParam("id")id:Int): HttpResponse<ResultVo<Any>>

    @HttpPost("/api/nicoofaq/action")
    suspend fun postFaqAction(@QueryParam("tid") tid: Int, @QueryParam("uid") uid: String, @QueryParam("action") name: String): HttpResponse<ResultVo<Any>>

    @HttpPost("/api/bugpost/post")
    suspend fun postBugReport(@RequestBodyParam requestBody: RequestPayload): HttpResponse<ResultVo<Any>>

    @HttpGet("/api/updateApp/updateAPP")
    suspend fun checkUpdate(@QueryParam("name") name: String, @QueryParam("gameBit") gameBit: Int, @QueryParam("nicooBit") nicooBit: Int): HttpResponse<ResultVo<UpdateBean>>


}
