package com.nc.nicoo.service

import android.content.Intent
import android.os.IBinder
import com.nc.lib.base.aidl.IPC
import com.nc.lib.base.bean.GameStatusBean
import java.util.concurrent.TimeUnit
import unnamed.Logger
import unnamed.SkinsControllerImpl
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ForegroundAppTracker
import unnamed.GameLauncher
import unnamed.SkinsController

class GameAssistMainService : BaseService() {

    private lateinit var skinsController : SkinsController

    var gamePackage: String? = null
    var nativeData: String = ""

    companion object {
        var packageNameKey: String = "packageName"
    }

    /**
     * 根据游戏状态通知皮肤控制器
     */
    fun handleStatus(status: Int, nativeData: String?) {
        // 小于200的状态直接转发
        if (status < 200) {
            try {
                skinsController.updateStatus(status, -1, nativeData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (status == 200) {
            try {
                val bean: GameStatusBean = Gson().fromJson(nativeData, GameStatusBean::class.java)
                if (bean.gameStatus == 0) {
                    // 按性别选择201或202
                    val result = if (bean.sex == 0) {
                        201
                    } else {
                        202
                    }
                    skinsController.updateStatus(result, bean.sex, nativeData)
                } else {
                    // 坐标全为零时为203，否则为204
                    if (!(Math.abs(bean.pos.x) > 0.001 || Math.abs(bean.pos.y) > 0.001 || Math.abs(
                            bean.pos.z
                        ) > 0.001)
                    )
                        skinsController.updateStatus(
                            203,
                            bean.sex,
                            nativeData
                        )
                    else skinsController.updateStatus(
                        204,
                        bean.sex,
                        nativeData
                    )

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ForegroundAppTracker.getInstance(applicationContext)
        skinsController  = SkinsControllerImpl.getInstance(applicationContext)
        skinsController.start()
        // The game's statuses other than 200 (EngineBridge) come straight to handleStatus.
        GameLauncher.getInstance().setGameListener(::handleStatus)
    }

    override fun onDestroy() {
        // The base class clears the polling subscriptions before the controller is released here.
        super.onDestroy()
        GameLauncher.getInstance().setGameListener(null)
        skinsController.release()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        gamePackage = intent?.getStringExtra(packageNameKey)

      // Polls every second. Each start command adds its own subscription to the group and
      // overwrites gamePackage.
      val disposable =  Flowable
            .interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            //主线程上观察
            .observeOn(AndroidSchedulers.mainThread()).subscribe (Consumer<Long> {
              try {
                  nativeData = IPC.getNativeData()
                  // Empty data stops all polling, but this tick still goes on to report a status.
                  if (nativeData.isNullOrEmpty()) clearDisposables()
                  // 前台为游戏时用200，否则用102
                  if (ForegroundAppTracker.getInstance(applicationContext).getTopPackageName() == gamePackage) {
                      handleStatus(200, nativeData)
                  } else {
                      handleStatus(102, nativeData)
                  }
              }catch (e:Exception){
                  Logger.d(e.message.toString())
              }



        })

        addDisposable(disposable)
        // A sticky restart may deliver a null intent, which leaves gamePackage null.
        return START_STICKY
    }
}
