/*
 * Turns FileDownloader's byte callbacks into a percentage and one end report. download() builds a
 * task that writes to dir/fileName, keeps it in the shared task field and starts it. Its listener
 * maps progress to 0..100 and sends both completion and error to onStateChanged. cancel() pauses
 * whatever task that field holds at the time.
 */
package unnamed

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

/**
 * One download at a time through FileDownloader; a new download replaces the task cancel() stops.
 */
object DownloadManager {

    interface DownloadListener {
        /** Percent done, 0..100. */
        fun onProgress(progress: Int)

        /** Called when the task completes or fails; its status tells which. */
        fun onStateChanged(task: BaseDownloadTask?)
    }

    private var task: BaseDownloadTask? = null

    fun download(url: String, fileName: String, dir: String, listener: DownloadListener) {
        task = FileDownloader.getImpl().create(url)
            .setPath(dir + File.separator + fileName)
            .setListener(object : FileDownloadSampleListener() {
                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    // Multiplied as Long so big files can't overflow Int: 3,000,000 of 4,000,000
                    // bytes gives 75. An unknown total of 0 or less reports nothing.
                    if (totalBytes > 0) listener.onProgress((soFarBytes * 100L / totalBytes).toInt())
                }

                override fun completed(task: BaseDownloadTask) {
                    listener.onProgress(100)
                    listener.onStateChanged(task)
                }

                override fun error(task: BaseDownloadTask, e: Throwable) = listener.onStateChanged(task)
            })
        task?.start()
    }

    fun cancel() {
        task?.pause()
        task = null
    }
}
