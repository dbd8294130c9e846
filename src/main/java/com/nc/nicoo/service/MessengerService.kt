package com.nc.nicoo.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import unnamed.ReportHelper
import unnamed.ShareHelper

class MessengerService : Service() {
    /**
     * What 1 reports an event and then shares to WhatsApp. What 2 does the same for Facebook. Any
     * other code is ignored.
     */
    class ShareHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    ReportHelper.report("FF内解锁皮享_WhatsApp分享")
                    ShareHelper.shareToWhatsApp(
                        "Use the Sampleapp app to get Free Fire skins for free",
                        "Get Free Skins For Free Fire (100% Work and Safe)--Sampleapp |  \n https://www.sampleapp.example/c/",
                        "", "https://www.sampleapp.example/c/"
                    )
                }
                2 -> {
                    ReportHelper.report("FF内解锁皮肤_FaceBook分享")
                    ShareHelper.shareToFacebook(
                        "Use the Sampleapp app to get Free Fire skins for free",
                        "Get Free Skins For Free Fire (100% Work and Safe)--Sampleapp |  \n https://www.sampleapp.example/c/",
                        "",
                        "https://www.facebook.com/Sampleapp-000000000000000/?modal=admin_todo_tour"
                    )
                }
            }
        }

    }

    lateinit var mMessenger: Messenger

    override fun onBind(intent: Intent): IBinder? {
        // The handler is bound to the looper of the thread calling onBind, which is the main
        // thread for a service.
        mMessenger = Messenger(ShareHandler())
        return mMessenger.binder
    }


}
