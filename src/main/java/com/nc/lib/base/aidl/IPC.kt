/*
 * Two one-way channels between the app and the game live in one process-wide singleton. The first
 * is the latest status string, which each setNativeData overwrites and getNativeData reads. The
 * second is a ConcurrentLinkedQueue of command strings that sendToGame fills. status is volatile,
 * so a write on one thread is seen by reads on others.
 */
package com.nc.lib.base.aidl

import com.google.gson.Gson
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The link between the app and the game run in the engine.
 * - Game to app: the game's status JSON ({download, gameStatus, pos{x,y,z}, sex}), which the game
 *   delivers through EngineBridge.sendMessage(null, 200, json); getNativeData gives the last one.
 * - App to game: commands, one JSON object each with "cmd" and its fields, queued in toGame for
 *   the game side to take oldest first (toGame.poll()):
 *   skin {type, id, cover, sex} and suit {sex, count, ids, items} (the skins chosen, see
 *   FloatingSkinsListener), gender {sex} and type {type} (the panel's character and category,
 *   see ClothesManager).
 */
object IPC {
    @Volatile
    private var status = ""

    val toGame = ConcurrentLinkedQueue<String>()

    /** The game status JSON delivered last, "" before any. */
    fun getNativeData(): String = status

    fun setNativeData(json: String) {
        status = json
    }

    fun sendToGame(cmd: String, vararg fields: Pair<String, Any>) {
        // Each call builds a fresh map with "cmd" first and the fields after, in call order. A
        // field named "cmd" replaces the command, because map plus pairs keeps the later value.
        // Example: sendToGame("gender", "sex" to 2) queues {"cmd":"gender","sex":2}.
        toGame.add(Gson().toJson(mapOf("cmd" to cmd) + fields))
    }
}
