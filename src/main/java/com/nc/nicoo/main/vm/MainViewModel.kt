/*
 * Holds three LiveData streams for the main feed, the update check and the ad report, each fed by
 * one request method through MainRepository. Every request first posts Loading with a tag, then
 * either Success with the response data or Error with the server's code and message. If the call
 * throws, Error holding the throwable is posted instead. Observers reach the streams through
 * getters, which hand out the mutable objects themselves.
 */
package com.nc.nicoo.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.nc.nicoo.bean.MainBean
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.main.repo.MainRepository
import unnamed.Resource
import com.nc.lib.base.utils.ext.launch

class MainViewModel : ViewModel() {

    /**
     * One repository instance serves all three requests of this view model.
     */
    private val repository: MainRepository = MainRepository()
    private val updateLiveData: MutableLiveData<Resource<UpdateBean>> = MutableLiveData()
    private val mainLiveData: MutableLiveData<Resource<MainBean>> = MutableLiveData()
    private val adLiveData: MutableLiveData<Resource<Any>> = MutableLiveData()

    /**
     * The ad result is typed Any, so the response data is passed through untyped.
     */
    fun getAdLiveData(): MutableLiveData<Resource<Any>> {
        return adLiveData
    }

    fun getMainLiveData(): MutableLiveData<Resource<MainBean>> {
        return mainLiveData
    }


    /**
     * LiveData.setValue must run on the main thread, so the block and onError have to execute
     * there.
     */
    fun getMainDetail(page: Int, size: Int) {
        launch(
            block = {
                getMainLiveData().value = Resource.Loading("getMainDetail")
                val result = repository.getMainDetail(page, size)
                if (result?.isSuccess == true) {
                    // Reached only for a non-null result whose isSuccess is true; a null result
                    // falls to the else branch with a null code and message.
                    getMainLiveData().value = Resource.Success(result.data)
                } else {
                    // Server-side failures carry code and msg. Thrown exceptions instead arrive
                    // through onError as an Error holding the throwable.
                    getMainLiveData().value = Resource.Error(result?.code, result?.msg)
                }
            },
            onError = {
                getMainLiveData().value = Resource.Error(throwable = it)
            }
        )
    }

    //更新
    fun getUpdateLiveData(): MutableLiveData<Resource<UpdateBean>> {
        return updateLiveData
    }

    /**
     * Forwards the channel and both bit values to checkUpdate and posts the outcome, tagged
     * "checkUpdate" while loading.
     */
    fun getUpdateBean(channel: String, gameBit: Int, nicooBit: Int) {
        launch(
            block = {
                getUpdateLiveData().value = Resource.Loading("checkUpdate")
                val result = repository.checkUpdate(channel, gameBit, nicooBit)
                if (result?.isSuccess == true) {
                    getUpdateLiveData().value = Resource.Success(result.data)
                } else {
                    getUpdateLiveData().value = Resource.Error(result?.code, result?.msg)
                }
            },
            onError = {
                getUpdateLiveData().value = Resource.Error(throwable = it)
            }
        )
    }

    /**
     * Sends the ad id to the repository; the outcome goes to adLiveData, tagged "setAd" while
     * loading.
     */
    fun setAd(adId: Int) {
        launch(
            block = {
                getAdLiveData().value = Resource.Loading("setAd")
                val result = repository.setAd(adId)
                if (result?.isSuccess == true) {
                    getAdLiveData().value = Resource.Success(result.data)
                } else {
                    getAdLiveData().value = Resource.Error(result?.code, result?.msg)
                }
            },
            onError = {
                getAdLiveData().value = Resource.Error(throwable = it)
            }
        )
    }


}
