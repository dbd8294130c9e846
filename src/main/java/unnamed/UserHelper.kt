/*
 * apply() writes to disk later but updates the prefs in memory at once, so every later call gets
 * the same id.
 */
package unnamed

import android.content.Context
import java.util.UUID

/**
 * The user id sent as uid: a UUID made on first use and kept from then on.
 */
object UserHelper {
    fun getUid(context: Context): String {
        val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("uid", it).apply() }
    }
}
