package com.nc.nicoo.service

import android.app.Service
import io.reactivex.disposables.CompositeDisposable as ReleasableGroup
import io.reactivex.disposables.Disposable as Releasable

abstract class BaseService: Service(){

    var compositeDisposable: ReleasableGroup? = null

    /**
     * The group is created lazily on first add, so a service that never adds anything holds none.
     */
    fun addDisposable(sx: Releasable) {
        if (compositeDisposable == null) {
            compositeDisposable = ReleasableGroup()
        }
        compositeDisposable?.add(sx)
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
