/*
 * Builds TDialog popups for two flows: a bottom list of strings that reports the tapped row to an
 * ItemSelectListener, and a centred update prompt driven by an UpdateBean. The update prompt hides
 * its cancel buttons when appUpdateMode is "3" and swallows the back key. On confirm it swaps its
 * confirm panel for a progress panel and starts a DownloadManager download.
 * DownloadProgressCallback writes progress into that panel and hands a completed file to
 * DeviceInfo.installApk through a FileProvider URI.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.naviemu.nicoo.R
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.setting.ui.NewDialogAdapter
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import java.io.File
import java.util.ArrayList

class UpdateDialogs {

    companion object {


        /**
         * Returns the dialog that createItemDialog has already shown, so callers must not call
         * show again.
         */
        fun showItemDialog(
            context: Context,
            list: ArrayList<String>,
            checkedPosition: Int,
            listener: ItemSelectListener
        ): TDialog {
            return createItemDialog(context, list, checkedPosition, listener)
        }

        fun createItemDialog(
            context: Context,
            list: ArrayList<String>,
            checkedPosition: Int,
            listener: ItemSelectListener
        ): TDialog {

            // The cast throws ClassCastException unless context is an AppCompatActivity, because
            // the dialog needs its support fragment manager; tv_cancel is registered so that
            // DismissClickListener receives its clicks.
            val dialog = TDialog.Builder((context as AppCompatActivity).supportFragmentManager)
                .setLayoutRes(R.layout.item_new_dialog)
                .setScreenWidthAspect(context, 1f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(0.8f)
                .setCancelableOutside(true)
                .setOnBindViewListener(RecyclerViewInitializer(list, checkedPosition, context, listener))
                .addOnClickListener(R.id.tv_cancel)
                .setOnViewClickListener(DismissClickListener)
                .create()
            dialog.show()
            return dialog
        }

        /**
         * A single stateless instance is shared by every item dialog; only a tv_cancel click
         * closes the dialog, and other ids fall through the when with no effect.
         */
        private object DismissClickListener : OnViewClickListener {

            override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog) {

                when (view.id) {
                    R.id.tv_cancel -> tDialog.dismiss()
                }
            }
        }

        /**
         * Runs once the layout is inflated, filling its RecyclerView from list through
         * NewDialogAdapter, which also receives checkedPosition.
         */
        private class RecyclerViewInitializer(
            val list: ArrayList<String>,
            val checkedPosition: Int,
            val context: Context,
            val listener: ItemSelectListener
        ) : OnBindViewListener {

            override fun bindView(viewHolder: BindViewHolder?) {
                val adapter = NewDialogAdapter(list, checkedPosition)

                // A null viewHolder or a missing view leaves recyclerView null, and the safe calls
                // then skip all setup, although the adapter is still created.
                val recyclerView = viewHolder?.getView<RecyclerView>(R.id.recycler_view)

                recyclerView?.layoutManager = LinearLayoutManager(context)
                recyclerView?.adapter = adapter
                recyclerView?.setHasFixedSize(true)

                // Reports the tapped adapter position together with the full list to the caller's
                // listener.
                adapter.setOnItemClickListener(object: OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        listener.onItemSelected(list, position)
                    }

                })
            }
        }

        /**
         * Shows the prompt without returning it; touching outside does not close it, so the
         * buttons are the way out.
         */
        fun showUpdateDialog(activity: AppCompatActivity, data: UpdateBean) {

            TDialog.Builder(activity.supportFragmentManager)
                .setLayoutRes(R.layout.dialog_update)
                .setScreenWidthAspect(activity, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setCancelableOutside(false)
                .setOnBindViewListener(UpdateContentBinder(data, activity))
                .addOnClickListener(
                    R.id.btn_cancel,
                    R.id.btn_confirm,
                    R.id.download_cancel
                )
                .setOnViewClickListener(UpdateClickListener(data))
                .setOnKeyListener(BackKeyFilter)
                .create()
                .show()
        }

        /**
         * Binds the title, notes and both button labels; mode "3" hides btn_cancel, and any other
         * value shows it.
         */
        private class UpdateContentBinder(
            private val appUpdateBean: UpdateBean,
            private val activity: AppCompatActivity
        ) : OnBindViewListener {

            override fun bindView(viewHolder: BindViewHolder?) {
                viewHolder?.setText(R.id.tv_title, appUpdateBean.versionName)
                viewHolder?.setText(R.id.tv_content, appUpdateBean.updateContent)
                viewHolder?.setText(
                    R.id.btn_cancel,
                    StyledText.style(activity, activity.getString(R.string.stay_old_verison))
                )
                viewHolder?.setText(
                    R.id.btn_confirm,
                    StyledText.style(activity, activity.getString(R.string.update_now))
                )
                if (appUpdateBean.appUpdateMode == "3") {
                    viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.GONE
                } else {
                    viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.VISIBLE
                }
            }

        }

        // Consumes the back key so it does not close the update dialog.
        private object BackKeyFilter : DialogInterface.OnKeyListener {
            /**
             * Returns true for both the down and up events of the back key; every other key
             * returns false and gets default handling.
             */
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        }

        /**
         * Handles the three registered buttons; confirm reuses the same dialog for the download
         * instead of opening a new one.
         */
        private class UpdateClickListener(private val bean: UpdateBean) : OnViewClickListener {

            override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog) {

                when (view.id) {
                    R.id.btn_cancel -> tDialog.dismiss()
                    R.id.btn_confirm -> {

                        // The panels are swapped before the download starts, so the progress
                        // callbacks write into a visible ll_download.
                        viewHolder?.getView<LinearLayout>(R.id.ll_confirm)?.visibility = View.GONE
                        viewHolder?.getView<LinearLayout>(R.id.ll_download)?.visibility =
                            View.VISIBLE
                        // Mode "3" also hides download_cancel, so once the download starts the
                        // dialog offers no way to stop it.
                        if (bean.appUpdateMode == "3") {
                            viewHolder?.getView<View>(R.id.download_cancel)?.visibility = View.GONE
                        } else {
                            viewHolder?.getView<View>(R.id.download_cancel)?.visibility =
                                View.VISIBLE
                        }
                        // The !! throws if TDialog passed a null holder; the progress callback
                        // keeps this holder for later updates.
                        downloadApk(viewHolder!!, bean.downloadUrl)
                    }

                    R.id.download_cancel ->
                    {
                        // Stops the DownloadManager task before the dialog closes.
                        DownloadManager.cancel()
                        tDialog.dismiss()
                    }
                }
            }
        }

        // Downloads the apk into the app's external cache directory, named by the current time.
        private fun downloadApk(viewHolder: BindViewHolder, url: String) {

            // The !! on externalCacheDir throws a NullPointerException when it returns null, as
            // happens when shared storage is unavailable.
            DownloadManager.download(
                url,
                "${System.currentTimeMillis()}.apk",
                Utils.getAppContext().externalCacheDir!!.absolutePath,
                DownloadProgressCallback(viewHolder)
            )

        }

        /**
         * Receives DownloadManager callbacks and writes them into the download panel through the
         * holder it keeps.
         */
        private class DownloadProgressCallback(
            private val viewHolder: BindViewHolder
        ) : DownloadManager.DownloadListener {
            override fun onProgress(progress: Int) {
                // The same progress value feeds both the label and the bar, so 42 shows
                // "Downloading...42%" with the bar at 42.
                viewHolder.getView<TextView>(R.id.download_tx).text =
                    "Downloading..." + progress + "%"
                viewHolder.getView<ProgressBar>(R.id.download_progressBar).progress = progress
            }

            override fun onStateChanged(task: BaseDownloadTask?) {
                // A null task is ignored, and only the error and completed states trigger any
                // action. A completed apk goes to the installer through this app's FileProvider.
                if (task != null) {
                    when (task.status) {
                        // Every error status shows this same short toast, whatever its cause.
                        FileDownloadStatus.error -> ToastUtil.show("Cancel the download", Toast.LENGTH_SHORT)
                        // The authority packageName + ".fileprovider" must match a provider
                        // declared for this app, or getUriForFile throws IllegalArgumentException.
                        FileDownloadStatus.completed -> Utils.getAppContext().let { context ->
                            DeviceInfo.installApk(context, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(task.path)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the same list that was given to the item dialog and the tapped position.
     */
    interface ItemSelectListener {
        fun onItemSelected(list: ArrayList<String>, position: Int)
    }
}
