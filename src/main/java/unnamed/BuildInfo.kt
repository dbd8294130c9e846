/*
 * Wraps the default MMKV instance behind typed getters and setters under fixed keys, using Gson
 * JSON for lists and beans, so callers never handle key names. Launch and install state stay in
 * plain fields instead. MMKV must be initialized before any kv access, since every read fetches
 * defaultMMKV afresh.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nc.lib.base.bean.ClothesBean
import com.nc.lib.base.bean.LockBean
import com.tencent.mmkv.MMKV
import java.io.File

/**
 * The app's state, kept across runs in MMKV.
 */
object BuildInfo {
    /**
     * A getter rather than a stored field, so this object can be loaded before MMKV is
     * initialized.
     */
    private val kv: MMKV get() = MMKV.defaultMMKV()

    // Launch and install state are a run-time protocol between GameLauncher, FullScreenDialog and
    // MainActivity's poll, so they live in memory and start at 0 in every run.
    private var launch = 0
    private var install = 0

    /** First-run flag. */
    var isInit: Boolean
        get() = kv.decodeBool("is_init", false)
        set(value) { kv.encode("is_init", value) }

    /** Screen width in pixels. */
    val screenWidth: Int get() = DisplayUtils.getWidth()

    /**
     * Stored as a string, the same form DeviceInfo.getVersionCode returns.
     */
    fun saveAppVersionCode(code: String) { kv.encode("app_version_code", code) }

    fun getGameVersionName(): String? = kv.decodeString("game_version_name", null)

    fun saveGameVersionName(name: String) { kv.encode("game_version_name", name) }

    fun saveClickCount(count: Int) { kv.encode("click_count", count) }

    /**
     * Returns 0 until the first save, which isLocked treats as unlocked.
     */
    fun readClickCount(): Int = kv.decodeInt("click_count", 0)

    /** Locked after the first launch (count 1) until a share moves the count on to 2. */
    fun isLocked() = readClickCount() == 1

    fun launchState() = launch

    fun setLaunchState(state: Int) { launch = state }

    /** 1 once the engine install gave the game a launch intent, 2 when it has to be retried. */
    fun installState() = install

    fun setInstallState(state: Int) { install = state }

    /** Whether the game reports its resources downloaded (status download == 4). */
    fun isDownloaded(): Boolean = kv.decodeBool("game_downloaded", false)

    fun setGameDownloaded(downloaded: Boolean) { kv.encode("game_downloaded", downloaded) }

    /** Cover id of the suit last applied, "0" when none. */
    fun getSavedCoverId(): String = kv.decodeString("cover_id", "0")

    fun saveCoverId(id: String) { kv.encode("cover_id", id) }

    /** Skins unlocked by sharing; read back as LockBeans, not as raw maps. */
    fun getLockSet(): MutableSet<LockBean> = Gson().fromJson<List<LockBean>>(
        kv.decodeString("lock_set", "[]"), object : TypeToken<List<LockBean>>() {}.type).toMutableSet()

    /**
     * Takes ready-made JSON, which must be a list of LockBean objects, or the next getLockSet
     * fails to parse it.
     */
    fun saveLockSet(json: String) { kv.encode("lock_set", json) }

    /** Clothes list of [type] (100..104) for [gender], as Setup fetched it; null until then. */
    fun getClothes(type: Int, gender: Int): ClothesBean? =
        kv.decodeString("clothes_${type}_$gender", null)?.let { Gson().fromJson(it, ClothesBean::class.java) }

    /**
     * Key example: type 102 and gender 1 give "clothes_102_1"; a later save of the same pair
     * replaces it.
     */
    fun saveClothes(type: Int, gender: Int, bean: ClothesBean) { kv.encode("clothes_${type}_$gender", Gson().toJson(bean)) }

    /**
     * Wipes the cache dirs (Glide's "glide" and the "httpNet" http cache under cacheDir, downloads
     * and crash.txt under externalCacheDir) and, when [virtual] is true, the engine's virtual dir.
     */
    fun clearCache(virtual: Boolean) {
        val context = Utils.getAppContext()
        // Both cache roots are deleted whole, not only the named subdirs, and each is skipped when
        // null, as the external one is without external storage.
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { it.deleteRecursively() }
        // The virtual dir sits beside cache under the app's data dir, so only a true flag removes
        // it.
        if (virtual) File(context.applicationInfo.dataDir, "virtual").deleteRecursively()
    }
}
