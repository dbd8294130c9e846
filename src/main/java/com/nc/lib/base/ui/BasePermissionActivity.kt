/*
 * Asks for runtime permissions and reports back through onPermissionsGranted or
 * onPermissionsDenied, keeping the still-missing permissions in pendingPermissions between the
 * request and its result; it also collects Rx subscriptions and disposes them all in onDestroy.
 */
package com.nc.lib.base.ui

import android.content.pm.PackageManager
import android.os.Build
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePermissionActivity : BaseActivity() {

    private var disposables: CompositeDisposable? = null

    /**
     * The composite is made on first use; after disposeAll has run, CompositeDisposable disposes
     * any later addition at once.
     */
    protected fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    protected fun requestPermissionsIfNeeded(vararg permissions: String) {

        // Before Android 6.0 permissions are granted at install time, so success is reported
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted()
            return
        }

        for (permission in permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
                pendingPermissions.add(permission)
        }

        if (pendingPermissions.size == 0) {
            onPermissionsGranted()
            return
        }

        // The request code 10000 must match the one checked in onRequestPermissionsResult.
        requestPermissions(pendingPermissions.toTypedArray(), 10000)
    }

    private val pendingPermissions: ArrayList<String> = ArrayList()

    protected abstract fun onPermissionsGranted()

    protected abstract fun onPermissionsDenied(deniedPermissions: List<String>)


    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 10000) {
            // Each granted entry leaves the pending list; if grantResults is empty, as for a
            // cancelled request, nothing is removed and the denied callback gets every pending
            // permission.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    pendingPermissions.remove(permissions[i])
            }

            if (pendingPermissions.size == 0) {
                onPermissionsGranted()
                return
            }

            onPermissionsDenied(pendingPermissions)

        }
    }


    protected fun disposeAll() {
        disposables?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposeAll()
    }
}
