/*
 * getInstance builds it once, from the first caller's context, and hands the same object to later
 * callers whatever context they pass. The constructor creates the controller and makes this object
 * its listener before any caller can reach it.
 */
package unnamed

import android.content.Context
import com.nc.lib.base.aidl.IPC
import com.nc.lib.base.api.MLFloatingSkinsController

/**
 * The one overlay of the process, an MLFloatingSkinsController. Each skin chosen in it is stored
 * in CoverConfig, so the lists mark it selected, and sent to the game through IPC as a "skin" or
 * "suit" command.
 */
class SkinsControllerImpl private constructor(context: Context) : SkinsController, FloatingSkinsListener {
    private val controller = MLFloatingSkinsController.create(context).also { it.setListener(this) }

    companion object {
        private var instance: SkinsController? = null

        @Synchronized
        fun getInstance(context: Context): SkinsController =
            instance ?: SkinsControllerImpl(context).also { instance = it }
    }

    override fun start() = controller.show()

    override fun updateStatus(status: Int, type: Int, info: String?) = controller.onStatusChanged(status, type, info ?: "")

    override fun release() = controller.destroy()

    override fun onSkinSelected(type: Int, id: Int, cover: Int, sexType: Int) {
        // CoverConfig is written before the game is told, in both handlers.
        CoverConfig.instance().store(type, id, cover)
        IPC.sendToGame("skin", "type" to type, "id" to id, "cover" to cover, "sex" to sexType)
    }

    override fun onSuitSelected(sexType: Int, count: Int, ids: IntArray, items: IntArray) {
        // Each product is stored as clothes (type 0), keyed by its fid like a single clothes pick.
        // The loop runs over ids, and count is only passed on to the game.
        ids.forEachIndexed { i, fid -> CoverConfig.instance().store(0, fid, items[i]) }
        IPC.sendToGame("suit", "sex" to sexType, "count" to count, "ids" to ids, "items" to items)
    }
}
