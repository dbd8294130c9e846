/*
 * initialize must run before any other call; until then, reading the lateinit app throws
 * UninitializedPropertyAccessException. The colour and string helpers read through the same
 * Application.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Holds the application context for code that has none.
 */
object Utils {
    private lateinit var app: Application

    fun initialize(application: Application) { app = application }

    fun getAppContext(): Context = app

    fun getColor(resId: Int): Int = ContextCompat.getColor(app, resId)

    fun getString(resId: Int): String = app.getString(resId)
}
