/*
 * A movable floating settings panel with five icon tabs and share, delete and close buttons.
 * Selecting a tab reports the choice and passes a type code to changeType. Share clicks close the
 * panel and send a share code to a separate service through a Messenger. show binds that service
 * only while the panel is not yet attached, and remove unbinds it. Share buttons do nothing until
 * the connection callback marks the service as bound.
 */
package com.nc.lib.base.widget

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.nc.lib.base.R
import unnamed.ReportHelper

class MLSettingView(context: Context) : BaseSettingView(context), OnTabSelectListener {

    override var movable = true
    /**
     * Set on connect and cleared on disconnect or remove; while null, sendMessage sends nothing.
     */
    private var serviceMessenger: Messenger? = null
    /**
     * Gates the share buttons; true only between onServiceConnected and a disconnect or remove.
     */
    private var serviceBound = false
    /**
     * Index-paired with selectedIconRes, so entry i of each array forms tab i. The order must
     * match the positions handled in onTabSelect.
     */
    private val unSelectedIconRes = intArrayOf(
        R.drawable.ic_setting_un_clothes,
        R.drawable.ic_setting_un_gun,
        R.drawable.ic_setting_un_skate,
        R.drawable.ic_setting_un_parachute,
        R.drawable.ic_setting_un_backpack
    )
    private val selectedIconRes = intArrayOf(
        R.drawable.ic_setting_clothes,
        R.drawable.ic_setting_gun,
        R.drawable.ic_setting_skate,
        R.drawable.ic_setting_parachute,
        R.drawable.ic_setting_backpack
    )
    /**
     * initTabs appends to this list without clearing it, so each extra call would add five more
     * tabs.
     */
    private val itemDatas = ArrayList<CustomTabEntity>()

    private fun initTabs() {
        // Iterates selectedIconRes indices, so unSelectedIconRes must be at least as long or this
        // throws.
        for (index in selectedIconRes.indices) {
            itemDatas.add(TabEntity(selectedIconRes[index], unSelectedIconRes[index]))
        }
        findCachedView<CommonTabLayout>(R.id.mTopTab).setOnTabSelectListener(this)
        findCachedView<CommonTabLayout>(R.id.mTopTab).setTabData(itemDatas)
    }

    /**
     * The message carries shareType as what, with both args zero. With no messenger yet, nothing is sent.
     */
    private fun sendMessage(shareType: Int) {
        val message =
            Message.obtain(null, shareType, 0, 0)
        try {
            serviceMessenger?.send(message)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            serviceMessenger = Messenger(service)
            serviceBound = true
        }
        override fun onServiceDisconnected(className: ComponentName) {
            serviceMessenger = null
            serviceBound = false
        }
    }

    private fun bindClickListeners() {
        findCachedView<ImageView>(R.id.closeBtn).setOnClickListener {
            closeBtnClickAction?.invoke()
        }
        // Share code 1 here and 2 below match the codes ShareView passes out. A click before the
        // connection arrives is ignored.
        findCachedView<ImageView>(R.id.ig_float_whats).setOnClickListener {
            if (serviceBound) {
                dismissAndSend(1)
            }
        }

        findCachedView<ImageView>(R.id.ig_float_facebook).setOnClickListener {
            if (serviceBound) {
                dismissAndSend(2)
            }
        }
        findCachedView<ImageView>(R.id.ig_float_delete).setOnClickListener {
            // mGender holds the value mapped by setSexType.
            clearClickAction?.invoke(this.mGender)
        }
    }

    /**
     * Order: save the lock, close the panel, then send shareType to the service.
     */
    private fun dismissAndSend(shareType: Int) {
        saveLock()
        closeBtnClickAction?.invoke()
        sendMessage(shareType)
    }

    /** Called once the share panel picked shareType. */
    fun onShared(shareType: Int) = dismissAndSend(shareType)

    /**
     * Tab codes are not in position order: 1→100, 2→103, 3→102 and 4→104. Position 0, and any
     * other value, falls to the default 101.
     */
    override fun onTabSelect(position: Int) {
        val type: Int
        when (position) {
            1 -> {
                ReportHelper.report("点击枪支")
                type = 100
            }
            2 -> {
                ReportHelper.report("点击滑板")
                type = 103
            }
            3 -> {
                ReportHelper.report("点击降落伞")
                type = 102
            }
            4 -> {
                ReportHelper.report("点击背包")
                type = 104
            }
            else -> {
                ReportHelper.report("点击服装")
                type = 101
            }
        }
        changeType(type)
    }

    override fun onTabReselect(position: Int) {
    }

    override fun createContentView(layoutInflater: LayoutInflater): View {
        // Inflated against this as parent but not attached, so its layout params resolve without
        // being added here.
        return layoutInflater.inflate(R.layout.ml_setting_layout, this, false)
    }


    override fun onContentViewCreated(contentView: View) {
        super.onContentViewCreated(contentView)
        initTabs()
        bindClickListeners()
    }


    /**
     * Every show resets to tab 0 and type 101, the same as the default branch of onTabSelect.
     * Binding starts when the panel goes into its window, and remove() undoes it. The connection
     * arrives asynchronously, so serviceBound is still false right after.
     */
    override fun show() {
        // parent is null only while the panel is not attached, so calling show on a visible panel
        // does not bind a second time.
        if (parent == null) {
            val intent = Intent()
            // The service is addressed by explicit package and class name. If the bind fails,
            // serviceBound stays false and the share buttons stay inert.
            intent.setClassName("com.naviemu.nicoo", "com.nc.nicoo.service.MessengerService")
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
        super.show()
        findCachedView<CommonTabLayout>(R.id.mTopTab).currentTab = 0
        ReportHelper.report("点击服装")
        changeType(101)
    }

    override fun remove() {
        // Mirrors the check in show, so unbindService runs only after a bind; unbinding an
        // unregistered connection throws.
        if (parent != null) {
            context.unbindService(serviceConnection)
            // onServiceDisconnected is not called for an explicit unbind, so the state is cleared
            // here.
            serviceMessenger = null
            serviceBound = false
        }
        super.remove()
    }


    /**
     * Swaps 0 and 1, keeps 2, and maps anything else to 1: gender 0 stores 1, and gender 7 stores
     * 1.
     */
    fun setSexType(gender: Int) {
        this.mGender = when (gender) {
            0 -> {
                1
            }
            1 -> {
                0
            }
            2 -> {
                2
            }
            else -> {
                1
            }
        }
    }
}
