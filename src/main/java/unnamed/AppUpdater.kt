/*
 * with builds a fresh updater on each call. start launches a coroutine on the main dispatcher that
 * asks MainRepository for an update, compares version codes and hands a newer build to
 * DownloadManager, only logging progress. Nothing is shown or installed here, and a failure ends
 * the check after a log line.
 */
package unnamed

import android.content.Context
import com.liulishuo.filedownloader.BaseDownloadTask
import com.meituan.android.walle.WalleChannelReader
import com.nc.nicoo.main.repo.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Update check without a dialog: asks the update endpoint with the same channel and bitness as
 * MainActivity and downloads a newer build into the external cache dir.
 */
class AppUpdater private constructor(private val context: Context) {

    companion object {
        fun with(context: Context) = AppUpdater(context)
    }

    fun start() {
        // Walle reads the channel packed into the APK; "APP-Test" is used for a build without one.
        val channel = WalleChannelReader.getChannel(context) ?: "APP-Test"
        // A non-numeric bitness becomes 0.
        val gameBits = DeviceInfo.getBits(context).toIntOrNull() ?: 0
        // this build is arm64-v8a, as MainActivity's compile-time ABI compare has it
        val appBits = 64
        GlobalScope.launch(Dispatchers.Main) {
            // A thrown error, a non-success reply or null data each end the coroutine without a
            // download.
            val update = runCatching { MainRepository().checkUpdate(channel, gameBits, appBits) }
                .onFailure { Logger.d(it.message) }.getOrNull()?.takeIf { it.isSuccess }?.data ?: return@launch
            // Both sides become Long so the comparison is numeric, not textual. Example: 120 from
            // the server against 118 installed starts a download.
            if (update.versionCode.toLong() > DeviceInfo.getVersionCode(context).toLong()) {
                // The timestamped name keeps each download from overwriting an earlier one.
                DownloadManager.download(update.downloadUrl, "${System.currentTimeMillis()}.apk",
                    context.externalCacheDir!!.absolutePath, object : DownloadManager.DownloadListener {
                        override fun onProgress(progress: Int) {
                            Logger.d("update download $progress%")
                        }

                        override fun onStateChanged(task: BaseDownloadTask?) {
                            Logger.d("update download ${task?.path} status ${task?.status}")
                        }
                    })
            }
        }
    }
}
