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

    fun showToast(text: CharSequence, duration: Int) = show(text, duration)

    fun showError(text: CharSequence, duration: Int) = show(text, duration)

    fun success(text: CharSequence, duration: Int) = show(text, duration)

    fun showText(text: CharSequence, duration: Int) = show(text, duration)
}

typealias Toaster = ToastUtil
typealias ToastUtils = ToastUtil
