package com.nc.nicoo.service

import android.app.Service
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseService: Service(){

    var compositeDisposable: CompositeDisposable? = null

    /**
     * The group is created lazily on first add, so a service that never adds anything holds none.
     */
    fun addDisposable(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    fun clearDisposables() {
        if (compositeDisposable != null) {
            compositeDisposable!!.clear()
        }
    }


    override fun onDestroy() {
        clearDisposables()
        super.onDestroy()
    }
}
