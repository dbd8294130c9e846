/*
 * A stateless singleton whose calls each queue one command through IPC.sendToGame. Nothing comes
 * back, and repeated calls queue repeated commands.
 */
package unnamed

import com.nc.lib.base.aidl.IPC

/**
 * Tells the game, through IPC, which character the skin panel works on and which item category it
 * shows (100 weapons, 102 parachutes, 103 surfboards, 104 backpacks).
 */
class ClothesManager private constructor() {
    companion object {
        private val manager = ClothesManager()

        fun getInstance() = manager
    }

    /** true: the character of sex type 2, false: of sex type 1 (the values the skin choices carry). */
    fun switchGender(second: Boolean) = IPC.sendToGame("gender", "sex" to if (second) 2 else 1)

    fun enterType100() = enterType(100)

    fun enterType102() = enterType(102)

    fun enterType103() = enterType(103)

    fun enterType104() = enterType(104)

    /**
     * Example: enterType102 queues {"cmd":"type","type":102}.
     */
    private fun enterType(type: Int) = IPC.sendToGame("type", "type" to type)
}
