/*
 * The second overload goes through the first. The Toast is built inside the posted block, so a
 * caller on any thread only queues it.
 */
package unnamed

import android.content.Context
import android.widget.Toast

/**
 * Toasts, posted to the main thread with the app context, so services may call them too.
 */
object ToastUtil {
    @JvmStatic
    fun show(context: Context, text: CharSequence, duration: Int) =
        DeviceInfo.post { Toast.makeText(context.applicationContext, text, duration).show() }

    fun show(text: CharSequence, duration: Int) = show(Utils.getAppContext(), text, duration)
}
