/*
 * Wraps the settings API service so that each suspend method forwards its arguments to one service
 * call and returns the raw Retrofit Response unchecked. Most methods pass through directly. The
 * bug-report path instead gathers twelve fields into a sorted map, runs it through appendParams
 * and serializes the result into a JSON request body.
 */
package com.nc.nicoo.setting.repo

import com.nc.lib.base.net.NetEngine
import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.setting.api.SetApiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response
import java.util.TreeMap

internal class SetRemoteDataSource {
    // The service is resolved right away when the data source is created.
    private val apiService: SetApiService = NetEngine.instance.getRetrofit("http://api.service.example").create(
        SetApiService::class.java)

    suspend fun getDetail(id: Int, uid: String): Response<ResultVo<DetailBean>> =
       apiService.getFaqDetail(id, uid)

    suspend fun checkUpdate(channel: String, gameBit: Int, nicooBit: Int): Response<ResultVo<UpdateBean>> =
       apiService.checkUpdate(channel, gameBit, nicooBit)

    /**
     * The action argument is always the literal "THUMBUP", so this method can only send that one
     * action for the given tid and uid.
     */
    suspend fun likeDetail(tid: Int, uid: String): Response<ResultVo<Any>> =
       apiService.postFaqAction(tid, uid, "THUMBUP")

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
    ): Response<ResultVo<Any>> {
        // TreeMap keeps keys in ascending string order, so iteration runs android, architecture,
        // area, bugLog, content, gameVersion, img, mac, mailPath, sonType, type, version. The keys
        // are fixed, so no duplicates can occur.
        val params = TreeMap<String, String>().apply {
            this["img"] = img
            this["mailPath"] = mailPath
            this["content"] = content
            this["version"] = version
            this["mac"] = mac
            this["area"] = area
            this["android"] = android
            // The Int fields are stored as strings, so the JSON body carries them quoted: type 2
            // becomes "2", not 2.
            this["type"] = type.toString()
            this["sonType"] = sonType.toString()
            this["gameVersion"] = gameVersion
            this["architecture"] = architecture
            this["bugLog"] = bugLog
        }
       return apiService.postBugReport(toJsonBody(appendParams(params)))
    }

    suspend fun shareDetail(id: Int): Response<ResultVo<Any>> =
       apiService.shareFaq(id)

    // The concatenated keys and values are not used; the params are returned unchanged.
    private fun appendParams(params: TreeMap<String, String>): Map<String, String> {
        val builder = StringBuilder()
        for (param in params) {
            builder.append(param.key)
            builder.append(param.value)
        }
        return params
    }

    /**
     * Builds a flat JSON object with one string field per map entry, then wraps its text as a
     * request body with a JSON UTF-8 media type.
     */
    private fun toJsonBody(params: Map<String, String>): RequestBody {
        val json = JSONObject(params).toString()
        val mediaType = "application/json;charset=utf-8".toMediaTypeOrNull()
        return json.toRequestBody(mediaType)
    }
}
