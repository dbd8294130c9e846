/*
 * Gives activities a common setup: onCreate picks a layout, wires the back button to finish the
 * activity, then calls initViews and only after that handleBundleData, so bundle data lands in
 * views that already exist.
 */
package com.nc.lib.base.ui

import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.nc.lib.base.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * 获取布局id
     */
    protected open fun getLayoutId(): Int {
        return 0;
    }

    /**
     * 处理bundleData
     */
    protected abstract fun handleBundleData(intentData: Bundle?)

    /**
     * 初始化View
     */
    protected abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * 是否展示toolbar
     */
    protected open fun isToolbarEnabled(): Boolean = true

    fun close() = finish()


    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // A layout id of 0 means none was chosen, and only then does the toolbar flag pick between
        // the two default layouts; a subclass that returns its own layout makes the flag have no
        // effect here.
        var layoutId = getLayoutId()
        if (isToolbarEnabled()) {
            if (layoutId == 0) layoutId = R.layout.base_toolbar_activity
        } else {
            if (layoutId == 0) layoutId = R.layout.base_activity
        }
        setContentView(layoutId)

        val backBtn = findViewById<ImageView>(R.id.iv_back)
        backBtn?.setOnClickListener { close() }

        initViews(savedInstanceState)
        handleBundleData(intent.getBundleExtra("activity_bundle_data"))
    }


}
