/*
 * Helpers shared by the Robolectric tests: they start the local API server and point the app at it
 * through a system property, register the game in the shadow package manager and start activities
 * as the launcher would. follow launches the intent an activity queued with startActivity, so a
 * chain such as splash to main runs step by step. awaitMain lets the main looper pick up work
 * posted from network threads.
 */
package com.nc.nicoo

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import apiserver.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import com.nc.nicoo.main.SplashActivity
import com.nc.nicoo.main.ui.MainActivity
import org.junit.Assert.assertEquals

/**
 * Package of the game that installGameOnHost registers.
 */
const val GAME = "com.dts.freefireth"
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * The host's part: the game installed on the device, launchable, its native libraries under [libDir]
 * (ending in arm64: a 64-bit game, in arm: 32-bit).
 */
fun installGameOnHost(libDir: String = "/data/app/ff/lib/arm64", version: String? = null) {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = GAME
        versionName = version
        applicationInfo = ApplicationInfo().apply {
            packageName = GAME; sourceDir = "/data/app/ff/base.apk"; nativeLibraryDir = libDir
        }
    })
    val main = ComponentName(GAME, "$GAME.Main")
    pm.addActivityIfNotPresent(main)
    // The MAIN/LAUNCHER filter makes the game resolvable as launchable, not only installed.
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Starts the API stand-in and points the app's Retrofit services at it. */
fun startApi(): ApiServer = ApiServer.start().also { System.setProperty("api.base.url", it.baseUrl()) }

/** Runs the main looper until [done] holds; network answers arrive on other threads. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs every task already posted to the main looper, including those that network threads
        // posted since the last pass.
        ShadowLooper.idleMainLooper()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Starts [cls] with [intent] as Android would: create, start, resume, visible. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(cls, intent).setup()

/** The next activity [from] started, checked to be [cls], then launched. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
    // nextStartedActivity removes the intent it returns, so each start can be followed once. With
    // none queued it returns null, and component!! throws.
    val next = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, next.component!!.className)
    return launch(cls, next)
}

/** The launcher start: SplashActivity opens MainActivity. */
fun startFromLauncher(): ActivityController<MainActivity> {
    // The MAIN/LAUNCHER intent is what a home-screen tap sends.
    val splash = launch(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
    return follow(splash, MainActivity::class.java)
}
