/*
 * Activity that shows the test layout and starts AppUpdater with the application context each time
 * it is created.
 */
package com.nc.nicoo

import android.app.Activity
import android.os.Bundle
import com.naviemu.nicoo.R
import unnamed.AppUpdater

class TestActivity : Activity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        AppUpdater.with(applicationContext).start()
    }
}
