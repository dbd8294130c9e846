/*
 * Built once per process from the application context. getTopPackageName takes the running
 * processes Android lists and keeps those of foreground importance. It then asks the engine's
 * VActivityManager which app each pid runs and returns the first name it gives.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import com.lody.virtual.client.ipc.VActivityManager

/**
 * Names the app in the foreground. The engine runs its apps in the host's processes, so Android
 * only names the host; the engine knows which of its apps a process runs.
 */
class ForegroundAppTracker private constructor(context: Context) {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    companion object {
        private var instance: ForegroundAppTracker? = null

        @Synchronized
        fun getInstance(context: Context) =
            instance ?: ForegroundAppTracker(context.applicationContext).also { instance = it }
    }

    /** The engine app of a foreground process, null when none. */
    fun getTopPackageName(): String? = activityManager.runningAppProcesses
        ?.filter { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
        ?.firstNotNullOfOrNull { VActivityManager.get().getAppProcessName(it.pid) }
}
