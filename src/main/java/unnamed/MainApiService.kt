/*
 * Retrofit builds the implementation, and each call must run in a coroutine. A non-2xx reply still
 * returns a Response rather than throwing, so callers check isSuccessful and the ResultVo body
 * themselves. A network failure throws.
 */
package unnamed

import com.nc.nicoo.bean.MainBean
import com.nc.nicoo.bean.ResultVo
import com.nc.nicoo.bean.UpdateBean
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The home screen's requests. Like SetApiService, each call suspends, returns the whole HTTP
 * response and sends its arguments as query parameters.
 */
interface MainApiService {
    @POST("/api/nicoofaq/list")
    suspend fun getMainDetail(@Query("current") current: Int, @Query("size") size: Int): Response<ResultVo<MainBean>>

    /**
     * The channel argument goes out under the query name "name".
     */
    @GET("/api/updateApp/updateAPP")
    suspend fun update(@Query("name") channel: String, @Query("gameBit") gameBit: Int, @Query("nicooBit") nicooBit: Int): Response<ResultVo<UpdateBean>>

    @POST("/api/ad/setAd")
    suspend fun setAd(@Query("id") id: Int, @Query("type") type: Int): Response<ResultVo<Any>>
}
