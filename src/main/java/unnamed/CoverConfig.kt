/*
 * One shared instance holds a map from property name to cover. Every named property reads and
 * writes that map through Kotlin's map delegation, so the properties and store, which builds the
 * same names as strings, see the same values. clear empties the map and resets the saved suit
 * cover in BuildInfo.
 */
package unnamed

/**
 * The covers applied in the game now, which the overlay's lists mark as selected: skinCover<fid>
 * per clothes category (3 coat, 4 blouse, 5 shoes, 8 glasses, 11 face, 12 combination; compared
 * as decimal), weaponCover<id> per weapon and the surfboard, parachute and backpack covers
 * (compared in hex). 0 while none is applied. SkinsControllerImpl stores each choice.
 */
class CoverConfig private constructor() {
    /**
     * withDefault makes a delegated property read of a missing key return 0 instead of throwing; a
     * plain get on covers still returns null.
     */
    private val covers = HashMap<String, Int>().withDefault { 0 }
    /**
     * Each property's name is its map key, so renaming one breaks the match with the names store
     * builds.
     */
    var skinCover3: Int by covers
    var skinCover4: Int by covers
    var skinCover5: Int by covers
    var skinCover8: Int by covers
    var skinCover11: Int by covers
    var skinCover12: Int by covers
    var weaponCover2: Int by covers
    var weaponCover4: Int by covers
    var weaponCover5: Int by covers
    var weaponCover6: Int by covers
    var weaponCover7: Int by covers
    var weaponCover8: Int by covers
    var weaponCover9: Int by covers
    var weaponCover10: Int by covers
    var weaponCover11: Int by covers
    var weaponCover12: Int by covers
    var weaponCover13: Int by covers
    var weaponCover14: Int by covers
    var weaponCover15: Int by covers
    var weaponCover16: Int by covers
    var weaponCover17: Int by covers
    var weaponCover18: Int by covers
    var weaponCover19: Int by covers
    var weaponCover20: Int by covers
    var weaponCover21: Int by covers
    var weaponCover22: Int by covers
    var weaponCover23: Int by covers
    var weaponCover24: Int by covers
    var weaponCover25: Int by covers
    var weaponCover26: Int by covers
    var weaponCover27: Int by covers
    var weaponCover28: Int by covers
    var weaponCover29: Int by covers
    var weaponCover30: Int by covers
    var weaponCover31: Int by covers
    var weaponCover32: Int by covers
    var weaponCover33: Int by covers
    var weaponCover34: Int by covers
    var weaponCover35: Int by covers
    var weaponCover37: Int by covers
    var weaponCover41: Int by covers
    var weaponCover93: Int by covers
    var weaponCover601: Int by covers
    var weaponCover1201: Int by covers
    var surfboardCover: Int by covers
    var parachuteCover: Int by covers
    var backpackCover: Int by covers

    companion object {
        private val store = CoverConfig()

        fun instance() = store
    }

    /** Keeps a chosen cover; type and id as FloatingSkinsListener.onSkinSelected gives them. */
    fun store(type: Int, id: Int, cover: Int) {
        // Example: store(1, 7, 55) sets weaponCover7, and store(0, 3, x) sets skinCover3. Any
        // other type picks by id, and ids other than 2 and 3 go to backpackCover. A name with no
        // property, such as weaponCover36, is still kept but cannot be read through a property.
        covers[when (type) {
            0 -> "skinCover$id"
            1 -> "weaponCover$id"
            else -> when (id) {
                2 -> "parachuteCover"
                3 -> "surfboardCover"
                else -> "backpackCover"
            }
        }] = cover
    }

    /** Takes off every cover, the suit's too. The store holds the one character on screen, whatever its sex type. */
    fun clear(sexType: Int) {
        covers.clear()
        BuildInfo.saveCoverId("0")
    }
}
