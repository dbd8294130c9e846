/*
 * Fires fifteen independent requests, five types times three genders, each subscribed on the io
 * scheduler. initialize returns before any answer, and answers land in no set order.
 */
package unnamed

import com.nc.lib.base.gameassist.api.GameService
import com.nc.lib.base.net.NetEngine
import io.reactivex.schedulers.Schedulers

/**
 * Loads the skin panel's data: the clothes list of each type 100..104 for each gender 0..2 from
 * GameService, each kept with BuildInfo.saveClothes for BaseSettingView (BuildInfo.getClothes).
 */
object Setup {
    fun initialize() {
        val service = NetEngine.instance.getRetrofit("https://api.example").create(GameService::class.java)
        for (type in 100..104) for (gender in 0..2) {
            service.listClothes(type, gender).subscribeOn(Schedulers.io()).subscribe({
                // A failed answer, or one without data, leaves that type and gender unsaved.
                if (it.isSuccess && it.data != null) BuildInfo.saveClothes(type, gender, it.data)
            }, { Logger.d("clothes $type/$gender not loaded: $it") })
        }
    }
}
