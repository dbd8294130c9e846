/*
 * Holds the setup shared by the game tests. freshProcess resets the static state that Robolectric
 * keeps between tests. gameInFront installs and launches the game in the engine and sets whether
 * the app's process counts as foreground. startAssistant binds the messenger service, feeds a
 * first status and starts the assistant service. The overlay helpers read the floating views
 * straight from the skins controller's private fields by name, so they depend on those field
 * names.
 */
package com.nc.nicoo.game

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.view.View
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.nc.lib.base.api.MLFloatingSkinsController
import com.nc.nicoo.GAME
import com.nc.nicoo.app
import com.nc.nicoo.awaitMain
import com.nc.nicoo.installGameOnHost
import com.nc.nicoo.service.GameAssistMainService
import com.nc.nicoo.service.MessengerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.BuildInfo
import unnamed.EngineBridge
import unnamed.FloatingWindowManager
import unnamed.ForegroundAppTracker
import unnamed.SkinsControllerImpl

/**
 * Each test is a new process for the app: Robolectric makes a new Application but keeps the JVM's statics,
 * so the singletons made from the last test's Application and the engine's installs are dropped.
 */
fun freshProcess() {
    for (cls in listOf(SkinsControllerImpl::class.java, FloatingWindowManager::class.java, ForegroundAppTracker::class.java))
        // Setting the private static instance to null makes the next getInstance build a new
        // singleton from the new Application.
        cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    engineInstalls().clear()
    // Both states go back to 0, the value each test expects at its start.
    BuildInfo.setLaunchState(0); BuildInfo.setInstallState(0)
}

/** The packages installed in the engine. */
fun engineInstalls() = VirtualCore.get().field<MutableMap<String, *>>("installed")

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** The game installed on the host and in the engine, and running in the front (or not). */
fun gameInFront(front: Boolean = true) {
    // Skips the install when the engine already has a launch intent, so repeated calls only change
    // the foreground state.
    if (VirtualCore.get().getLaunchIntent(GAME, 0) == null) {
        installGameOnHost(); VirtualCore.get().installPackage("/data/app/ff/base.apk", 72)
        VActivityManager.get().startActivity(VirtualCore.get().getLaunchIntent(GAME, 0), 0)
    }
    // An empty process list makes the app look backgrounded. Otherwise the only listed process is
    // this app's own, marked foreground.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(if (!front) emptyList() else
        listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }))
}

/** The game's status JSON, as its native side sends it. */
fun status(gameStatus: Int, sex: Int, pos: Int = 0) =
    """{"download":4,"gameStatus":$gameStatus,"pos":{"x":$pos,"y":$pos,"z":0},"sex":$sex}"""

/** The assistant as FullScreenDialog starts it, the game having sent [first] already. */
fun startAssistant(first: String): ServiceController<GameAssistMainService> {
    // Robolectric passes a null ComponentName to onServiceConnected unless it is told the bound one.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MessengerService::class.java),
        Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent()))
    // The first status is sent before the service is created, so it is already waiting when the
    // service starts.
    EngineBridge.getInstance().sendMessage(null, 200, first)
    // startCommand runs onStartCommand with flags 0 and start id 1.
    return Robolectric.buildService(GameAssistMainService::class.java,
        Intent().putExtra("packageName", GAME)).create().startCommand(0, 1)
}

/** The game sends [json]; returns once the assistant's poll has handled it. */
fun GameAssistMainService.poll(json: String) {
    EngineBridge.getInstance().sendMessage(null, 200, json)
    // The wait ends once nativeData equals the sent JSON. Sending the same JSON twice in a row
    // would end it at once, which is why the tests vary pos.
    awaitMain { nativeData == json }
}

/**
 * The controller is a private field of the singleton built for the current Application.
 */
val overlay: MLFloatingSkinsController get() = SkinsControllerImpl.getInstance(app).field("controller")
fun <T : View> view(name: String): T = overlay.field(name)
/**
 * A view counts as shown only when it is attached to a parent and is visible.
 */
fun shown(name: String) = view<View>(name).let { it.parent != null && it.visibility == View.VISIBLE }
val overlayViews = listOf("floatingBall", "settingView", "accurateView", "slightView", "countDownView", "shareView")
