/*
 * Declares a Retrofit GET call that sends id and gender as query parameters and emits the wrapped
 * ClothesBean response as an Observable.
 */
package com.nc.lib.base.gameassist.api

import com.nc.lib.base.bean.ClothesBean
import com.nc.lib.base.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GameService {
    @GET("/api/Clothing/list")
    fun listClothes(
            @Query("id") id: Int,
            @Query("gender") gender: Int
    ): Observable<HttpResult<ClothesBean>>
}
