/*
 * SkinsControllerImpl implements it, storing each pick in CoverConfig and forwarding it to the
 * game. A suit's ids and items are read in parallel by index.
 */
package unnamed

/**
 * Told of each skin chosen in the overlay. type 0 is clothes (id = category fid, cover decimal;
 * id -1 after a clear), 1 a weapon (id = weapon, cover from hex), 2 an item (id 2 parachute,
 * 3 surfboard, 5 backpack; cover from hex).
 */
interface FloatingSkinsListener {
    fun onSkinSelected(type: Int, id: Int, cover: Int, sexType: Int)

    /** A suit: count products, ids[i] the category fid and items[i] the cover of product i. */
    fun onSuitSelected(sexType: Int, count: Int, ids: IntArray, items: IntArray)
}
