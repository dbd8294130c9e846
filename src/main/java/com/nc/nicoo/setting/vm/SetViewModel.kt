/*
 * Runs five network operations for the settings screens and reports each one's progress and
 * outcome through its own MutableLiveData of Resource. Every method follows one path. Inside
 * launch it posts Loading with an operation tag, awaits the SetRepository call, then posts Success
 * with the response data or Error with the response code and message. The second lambda passed to
 * launch turns a thrown exception into an Error carrying the throwable. Repeated calls to the same
 * method write to the same LiveData, so the later result replaces the earlier one for observers.
 */
package com.nc.nicoo.setting.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.UpdateBean
import unnamed.Logger
import unnamed.Resource
import com.nc.nicoo.setting.repo.SetRepository
import com.nc.lib.base.utils.ext.launch

class SetViewModel : ViewModel() {
    /**
     * One repository is created with the ViewModel and shared by all five operations.
     */
    private val repository = SetRepository()
    val updateLiveData = MutableLiveData<Resource<UpdateBean>>()
    val detailLiveData = MutableLiveData<Resource<DetailBean>>()
    val feedLiveData = MutableLiveData<Resource<Any>>()
    val shareLiveData = MutableLiveData<Resource<Any>>()
    val likeLiveData = MutableLiveData<Resource<Any>>()

    fun getDetail(id: Int, uid: String) {

        launch({
            // Assigning value directly, rather than calling postValue, requires launch to run this
            // block on the main thread. The Logger line records which thread it actually was.
            detailLiveData.value = Resource.Loading("getDetail")
            val result = repository.getDetail(id, uid)
            Logger.d("thread=${Thread.currentThread().name},result=$result")
            // A null result and one whose isSuccess is false both end as Error. For a null result,
            // code and msg are both null.
            if (result != null && result.isSuccess) {
                detailLiveData.value = Resource.Success(result.data)
            } else {
                detailLiveData.value = Resource.Error(result?.code, result?.msg)
            }
        }, {
            // Reached when launch hands over an exception, so this Error carries the throwable
            // instead of a code and message.
            detailLiveData.value = Resource.Error(throwable = it)
        })
    }

    fun getUpdateBean(channel: String, gameBit: Int, nicooBit: Int) {

        launch({
            updateLiveData.value = Resource.Loading("checkUpdate")
            val result = repository.checkUpdate(channel, gameBit, nicooBit)
            Logger.d("thread=${Thread.currentThread().name},result=$result")
            if (result != null && result.isSuccess) {
                updateLiveData.value = Resource.Success(result.data)
            } else {
                updateLiveData.value = Resource.Error(result?.code, result?.msg)
            }
        }, {
            updateLiveData.value = Resource.Error(throwable = it)
        })
    }

    fun likeDetail(id: Int, uid: String) {

        launch({
            likeLiveData.value = Resource.Loading("likeDetail")
            val result = repository.likeDetail(id, uid)
            Logger.d("thread=${Thread.currentThread().name},result=$result")
            if (result != null && result.isSuccess) {
                likeLiveData.value = Resource.Success(result.data)
            } else {
                likeLiveData.value = Resource.Error(result?.code, result?.msg)
            }
        }, {
            likeLiveData.value = Resource.Error(throwable = it)
        })
    }

    fun postFeedContent(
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
    ) {

        launch({
            feedLiveData.value = Resource.Loading("postFeedContent")
            val result = repository.postFeedContent(img, mailPath, content,
                    version, mac, area, android,
                    type, sonType, gameVersion, architecture, bugLog)
            Logger.d("thread=${Thread.currentThread().name},result=$result")
            if (result != null && result.isSuccess) {
                // Unlike the other operations, Success here also carries the server message
                // alongside the data.
                feedLiveData.value = Resource.Success(result.data,result.msg)
            } else {
                feedLiveData.value = Resource.Error(result?.code, result?.msg)
            }
        }, {
            feedLiveData.value = Resource.Error(throwable = it)
        })
    }

    fun shareDetail( id: Int) {

        launch({
            shareLiveData.value = Resource.Loading("shareDetail")
            // Sends only the id, with no user id, unlike getDetail and likeDetail.
            val result = repository.shareDetail(id)
            Logger.d("thread=${Thread.currentThread().name},result=$result")
            if (result != null && result.isSuccess) {
                shareLiveData.value = Resource.Success(result.data)
            } else {
                shareLiveData.value = Resource.Error(result?.code, result?.msg)
            }
        }, {
            shareLiveData.value = Resource.Error(throwable = it)
        })
    }
}
