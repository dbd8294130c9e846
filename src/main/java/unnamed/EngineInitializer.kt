/*
 * Of VirtualCore's initializer callbacks only onVirtualProcess is overridden, and the handler it
 * installs is built from the host Application given to the constructor.
 */
package unnamed

import android.app.Application
import com.android.engine.delegate.MyCrashHandler
import com.lody.virtual.client.core.VirtualCore

/**
 * Engine set-up per process: crashes of the apps run in the engine go to MyCrashHandler.
 */
class EngineInitializer(private val app: Application, private val virtualCore: VirtualCore) :
    VirtualCore.VirtualInitializer() {
    override fun onVirtualProcess() {
        virtualCore.setCrashHandler(MyCrashHandler(app))
    }
}
