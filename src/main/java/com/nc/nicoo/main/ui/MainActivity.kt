/*
 * Runs the main screen: a paged, pull-to-refresh article list fed by MainViewModel into
 * MainAdapter, an update check keyed to device and build bit widths, two share bottom sheets, and
 * a start button that opens the game package. handleBundleData registers the LiveData observers,
 * builds the share adapter and then the dialogs that use it. initViews wires the views, posts the
 * first page request and starts a 500 ms poll of BuildInfo.launchState. Paging state is shared
 * through page, refreshing and commentList: a first-page request sets refreshing so the list
 * observer clears commentList before appending the results.
 */
package com.nc.nicoo.main.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meituan.android.walle.WalleChannelReader
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BasePermissionActivity
import com.nc.nicoo.bean.IconBean
import com.nc.nicoo.bean.MainBean
import com.nc.nicoo.bean.MulComment
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.main.vm.MainViewModel
import com.nc.nicoo.setting.ui.SettingActivity
import com.nc.nicoo.widget.FullScreenDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import unnamed.BuildInfo
import unnamed.CustomLoadMoreView
import unnamed.DeviceInfo
import unnamed.GameLauncher
import com.nc.lib.base.net.NetEngine
import unnamed.Logger
import unnamed.OverlayPermissionHelper
import unnamed.ReportHelper
import unnamed.Resource
import unnamed.ShareHelper
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.UpdateDialogs
import unnamed.ViewIds

class MainActivity : BasePermissionActivity() {

    /**
     * Resolved lazily on first use, so the view model lives in this activity's ViewModel store.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(MainViewModel::class.java) }
    /**
     * Parent of the coroutines started by load-more and pull-to-refresh; cancelling it in
     * onDestroy drops a refresh still waiting in its 500 ms delay.
     */
    private val job by lazy { Job() }

    private lateinit var mAdapter: MainAdapter
    /**
     * True from the moment a first-page request is made until the next non-Loading result arrives;
     * the list observer reads it to decide between replacing and appending.
     */
    private var refreshing = false

    private val iconList = ArrayList<IconBean>()
    /**
     * Bit width this build targets; launchGame and the update check compare it with gameBits.
     */
    private var targetBits: Int = 0
    /**
     * Device bit width from DeviceInfo.getBits; stays 0 when that returns neither "64" nor "32",
     * which then never equals targetBits.
     */
    private var gameBits: Int = 0
    /**
     * Grid of four share targets opened from the share icon in the toolbar.
     */
    private var shareDialog: BottomSheetDialog? = null
    /**
     * Sheet shown instead of starting the game while BuildInfo.isLocked() is true and firstLaunch
     * is still set.
     */
    private var needShareDialog: BottomSheetDialog? = null

    private var shareAdapter: ShareAdapter? = null

    private val gamePackage: String = "com.dts.freefireth"


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Must run after shareAdapter is assigned, because the grid reads it once here;
     * handleBundleData calls it last for that reason. The `!!` throws if the inflated layout has
     * no recycler_view.
     */
    private fun initShareDialogs() {
        shareDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        val shareContentView = View.inflate(this, R.layout.dialog_share_recycler, null)
        shareDialog?.setContentView(shareContentView)
        val shareRecycler = shareDialog?.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Four columns, so the four entries of iconList fit in a single row.
        shareRecycler.layoutManager = GridLayoutManager(this, 4)
        shareRecycler.run {
            adapter = shareAdapter
            setHasFixedSize(true)
        }
        needShareDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        val needLockContentView = View.inflate(needShareDialog?.context, R.layout.dialog_need_share, null)
        needShareDialog?.setContentView(needLockContentView)
        needShareDialog?.run {
            findViewById<ImageView>(R.id.need_lock_facebook)?.setOnClickListener {
                ReportHelper.report("二次启动_FaceBook分享")
                ShareHelper.shareToFacebook("Use the Skinly app to get Free Fire skins for free",
                    "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/",
                    "", "https://www.facebook.com/skinly-app-page/")
                // Each share from the lock sheet raises the stored click count and swaps the lock
                // image for the start image, but firstLaunch is left unchanged.
                clickCount++
                BuildInfo.saveClickCount(clickCount)
                mLockImageView.setImageResource(R.mipmap.start_game)
                needShareDialog?.dismiss()
            }
            findViewById<ImageView>(R.id.need_lock_whatsapp)?.setOnClickListener {
                ReportHelper.report("二次启动_WhatsApp分享")
                ShareHelper.shareToWhatsApp("Use the Skinly app to get Free Fire skins for free",
                    "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/",
                    "", "https://www.skinly.example/c/")
                clickCount++
                BuildInfo.saveClickCount(clickCount)
                mLockImageView.setImageResource(R.mipmap.start_game)
                needShareDialog?.dismiss()
            }
        }
    }

    /**
     * One-based page number: load-more raises it before requesting, a failed load-more lowers it
     * again, and refresh resets it to 1.
     */
    private var page = 1
    private val pageSize = 10

    override fun handleBundleData(bundle: Bundle?) {
        // Every emission stops the refresh spinner; on Success the records are mapped to
        // MulComment rows and handed to the adapter.
        viewModel.getMainLiveData().observe(this, Observer { resource ->
            val clearList = refreshing
            if (resource !is Resource.Loading) refreshing = false // Loading comes first; Success must still see it
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.main_refresh)
            swipeRefreshLayout?.isRefreshing = false
            when (resource) {
                is Resource.Success -> {
                    if (clearList) {
                        commentList.clear()
                    }
                    val commentBean = resource.data!!
                    // The server reports its total page count; asking past it ends paging without
                    // adding rows, for example pages = 3 with page = 4 calls loadMoreEnd.
                    if (commentBean.`List`.pages < page) {
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                        return@Observer
                    }
                    for (article in commentBean.`List`.records) {
                        // Maps cartType to a row layout: "0" and any unlisted value such as "1"
                        // give the small picture, "2" the big picture, "3" the game recommendation
                        // row.
                        val type = when (article.cartType) {
                            "0" -> {
                                MulComment.TYPE_COMMENT_SMALL_PICTURE
                            }
                            "2" -> {
                                MulComment.TYPE_COMMENT_BIG_PICTURE
                            }
                            "3" -> {
                                MulComment.TYPE_COMMENT_GAME_RECOMMEND
                            }
                            else -> {
                                MulComment.TYPE_COMMENT_SMALL_PICTURE
                            }
                        }
                        val mulComment = MulComment(type,
                            article.adLink,
                            article.content,
                            article.gameIcon,
                            article.id,
                            article.img,
                            article.thumbupNum,
                            article.title,
                            article.type,
                            article.viewNum,
                            article.packageName,
                            article.gameRecommendList
                        )
                        commentList.add(mulComment)
                    }
                    // commentList is the same list the adapter was built with in initViews, so
                    // setList is passed its own backing list.
                    mAdapter.setList(commentList)
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
                is Resource.Error -> {
                    // A refresh failure only logs, because page is already 1 and the old rows
                    // stay.
                    Logger.d(resource.throwable?.message.toString())
                    // A failed load more is marked failed, and its page is asked for again on retry
                    if (!clearList) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
                is Resource.Loading -> {
                }
            }

        })

        // Channel name read with WalleChannelReader, falling back to "APP-Test" when none is
        // found; it is sent with the update request.
        val channel = WalleChannelReader.getChannel(this) ?: "APP-Test"
        if (DeviceInfo.getBits(this) == "64") {
            gameBits = 64
        } else if (DeviceInfo.getBits(this) == "32") {
            gameBits = 32
        }
        // the ABI of this build is fixed at compile time
        targetBits = if ("arm64-v8a" == "arm64-v8a") {
            64
        } else {
            32
        }
        // Issued before the observer is attached; LiveData hands the latest value to an observer
        // once it becomes active, so the result is not lost.
        viewModel.getUpdateBean(channel, gameBits, targetBits)
        viewModel.getUpdateLiveData().observe(this, Observer {
            when (it) {
                is Resource.Success -> {
                    DeviceInfo.getVersionCode(this).let { version ->
                        val update = it.data!!
                        // A dialog appears when the installed versionCode is older than the
                        // server's, for example 12 against 15. It also appears when the versions
                        // match, the bit widths differ and the game is installed. An appUpdateMode
                        // of "1" suppresses it in both cases.
                        if (version.toLong() < update.versionCode.toLong()) {
                            if (update.appUpdateMode != "1") {
                                UpdateDialogs.showUpdateDialog(this@MainActivity, update)
                            }
                        } else {
                            if (gameBits != targetBits && DeviceInfo.isInstalled(this, gamePackage)) {
                                if (update.appUpdateMode != "1") {
                                    UpdateDialogs.showUpdateDialog(this@MainActivity, update)
                                }
                            }
                        }
                    }
                }
                is Resource.Error -> {
                    Logger.d(it.throwable?.message.toString())
                }
                is Resource.Loading -> {

                }
            }
        })
        // Order matters: the click handler below maps positions 0 to 3 to these four entries, so
        // reorder both together.
        iconList.add(IconBean(getString(R.string.ssdk_whatsapp), R.drawable.ic_wechat))
        iconList.add(IconBean(getString(R.string.ssdk_facebook), R.drawable.ic_facebook))
        iconList.add(IconBean(getString(R.string.ssdk_share_copy_link), R.drawable.ic_copy))
        iconList.add(IconBean(getString(R.string.ssdk_share_more), R.drawable.ic_more))

        // Each branch reports an event, shares or copies the same link text, then closes the
        // sheet.
        shareAdapter = ShareAdapter(iconList).apply {
            setOnItemClickListener { _, _, position ->
                when (position) {
                    0 -> {
                        ReportHelper.report("首页_WhatsApp分享")
                        ShareHelper.shareToWhatsApp("Use the Skinly app to get Free Fire skins for free",
                            "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/",
                            "", "https://www.skinly.example/c/")
                        shareDialog?.dismiss()
                    }
                    1 -> {
                        ReportHelper.report("首页_FaceBook分享")
                        ShareHelper.shareToFacebook("Use the Skinly app to get Free Fire skins for free",
                            "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/",
                            "", "https://www.facebook.com/skinly-app-page/")
                        shareDialog?.dismiss()
                    }
                    2 -> {
                        ReportHelper.report("首页_CopyLink分享")
                        val shareLink = "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/"
                        val copyManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Plain-text clip with no label holding the share text and link.
                        val copyData = ClipData.newPlainText(null, shareLink)
                        copyManager.setPrimaryClip(copyData)
                        ToastUtil.show("Successfully copied", Toast.LENGTH_SHORT)
                        shareDialog?.dismiss()
                    }
                    3 -> {
                        ReportHelper.report("首页_More分享")
                        ShareHelper.shareMore(this@MainActivity, "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/")
                        shareDialog?.dismiss()
                    }
                }
            }
        }
        initShareDialogs()
    }

    private fun checkOverlayPermission(context: Context): Boolean {
        return OverlayPermissionHelper.hasPermission(context)
    }

    /**
     * Loaded from storage when the activity is constructed; every later change is written back
     * through BuildInfo.saveClickCount.
     */
    private var clickCount = BuildInfo.readClickCount()

    private val commentList = ArrayList<MulComment>()
    /**
     * Assigned in initViews; the lock sheet's click listeners reset its image, so they depend on
     * initViews having run first.
     */
    private lateinit var mLockImageView: ImageView
    override fun initViews(bundle: Bundle?) {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(this, DeviceInfo.getColor(this, R.color.white))
        // Storage permissions are requested, but the grant and deny callbacks below do nothing.
        requestPermissionsIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        mLockImageView = findViewById(R.id.image_game_expanded)
        // The start image shows a locked or an open state, taken from BuildInfo at startup.
        if (BuildInfo.isLocked()) {
            mLockImageView.setImageResource(R.mipmap.start_lock_game)
        } else {
            mLockImageView.setImageResource(R.mipmap.start_game)
        }
        // Shares commentList with the observer, which fills it and calls setList.
        mAdapter = MainAdapter(commentList)
        val recyclerView = findViewById<RecyclerView>(ViewIds.mRecycler)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MainActivity.mAdapter
        }
        mAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        // Runs on the main dispatcher under job; page is raised first, and the Error branch lowers
        // it again if the request fails.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            CoroutineScope(job).launch(Dispatchers.Main) {
                page++
                viewModel.getMainDetail(page, pageSize)
            }
        }
        mAdapter.onAdClicked = {
            viewModel.setAd(it)
        }
        // Sends a GET to the ad URL through the shared OkHttp client and opens the package
        // immediately, without waiting for the reply.
        mAdapter.onAdSelected = { url, packageName ->
            val request = Request
                .Builder()
                .url(url)
                .build()
            NetEngine.instance.getOkHttpClient().newCall(request).enqueue(object : Callback {
                // OkHttp calls both callbacks on its own thread; they only log and never touch
                // views.
                override fun onFailure(call: Call, e: IOException) {
                    Logger.d(e.message.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    // string() reads the whole body and consumes it; a missing body logs null.
                    val res = response.body?.string()
                    Logger.d(res)
                }
            })
            DeviceInfo.openApp(this, packageName)
        }

        val refreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.main_refresh)
        refreshLayout?.run {
            setColorSchemeResources(R.color.yellow)
            // Posted to the recycler so that the first load starts after layout. Setting
            // refreshing makes its Success clear the list, and the spinner is shown by hand
            // because setting isRefreshing does not fire the listener.
            this@MainActivity.findViewById<ViewGroup>(ViewIds.mRecycler)?.post {
                refreshing = true
                isRefreshing = true
                viewModel.getMainDetail(page, pageSize)
            }
            // Waits 500 ms, then restarts from page 1 with refreshing set so the next Success
            // replaces the list.
            setOnRefreshListener {
                CoroutineScope(job).launch(Dispatchers.Main) {
                    delay(500)
                    refreshing = true
                    page = 1
                    viewModel.getMainDetail(page, pageSize)
                }
            }
        }

        val appBarLayout = findViewById<AppBarLayout>(ViewIds.app_bar)
        // verticalOffset is zero when expanded and grows negative while collapsing. With a
        // totalScrollRange of 300, an offset of -300 counts as collapsed: the small game icon
        // shows and the title, settings and share icons hide.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scroll = Math.abs(verticalOffset)
            if (scroll >= appBarLayout.totalScrollRange) {
                findViewById<ImageView>(ViewIds.img_top_game)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.top_name)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.ic_setting)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.ic_share)?.visibility = View.GONE
            } else {
                findViewById<ImageView>(ViewIds.img_top_game)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.top_name)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ic_setting)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ic_share)?.visibility = View.VISIBLE
            }
        })

        // Both start buttons, the collapsed icon and the expanded image, go through the same lock
        // and permission checks.
        findViewById<ImageView>(ViewIds.img_top_game)?.setOnClickListener {
            onStartClicked()
        }
        findViewById<ImageView>(ViewIds.image_game_expanded)?.setOnClickListener {
            onStartClicked()
        }
        findViewById<ImageView>(ViewIds.ic_setting)?.setOnClickListener {
            ReportHelper.report("设置")
            startActivity(Intent(this, SettingActivity::class.java))
        }
        findViewById<ImageView>(ViewIds.ic_share)?.setOnClickListener {
            ReportHelper.report("首页按钮分享")
            shareDialog?.show()
        }
        startGameWatcher()
    }


    /**
     * Cleared only after the first FullScreenDialog has been shown by this activity instance; it
     * is not persisted.
     */
    private var firstLaunch = true
    private fun onStartClicked() {
        ReportHelper.report("点击启动")
        // While locked, only the first press of this instance shows the share sheet; otherwise the
        // overlay permission decides between launching and asking for it.
        if (BuildInfo.isLocked() && this.firstLaunch) {
            ReportHelper.report("二次启动分享弹窗曝光")
            needShareDialog?.show()
        } else {
            if (checkOverlayPermission(this)) {
                launchGame()
            } else {
                OverlayPermissionHelper.requestPermission(this)
                ToastUtil.show("Please check the suspension window permission first！", Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Three outcomes: a toast when the game is missing, a fresh update request when the bit widths
     * differ, and otherwise the full-screen dialog. The update request lets the update observer
     * show its dialog through the mismatch branch.
     */
    private fun launchGame() {
        if (!DeviceInfo.isInstalled(this, gamePackage)) {
            ToastUtil.show("Free Fire is not installed", Toast.LENGTH_SHORT)
        } else {
            if (targetBits != gameBits) {
                val channel = WalleChannelReader.getChannel(this) ?: "APP-Test"
                viewModel.getUpdateBean(channel, gameBits, targetBits)
            } else {
                val dialog = FullScreenDialog()
                dialog.show(this@MainActivity.supportFragmentManager, FullScreenDialog::class.java.simpleName)
                // Only the first launch per instance raises and saves clickCount.
                if (firstLaunch) {
                    firstLaunch = false
                    clickCount += 1
                    BuildInfo.saveClickCount(clickCount)
                }
            }
        }
    }

    /**
     * Starts the game at once if it is installed, then polls BuildInfo.launchState every 500 ms.
     * State 2 is reset to 0 and starts the game through GameLauncher. State 1 calls launchGame and
     * is not cleared here, so it repeats on every tick while BuildInfo still reports 1.
     */
    @SuppressLint("CheckResult")
    fun startGameWatcher() {
        try {
            if (DeviceInfo.isInstalled(this, gamePackage)) {
                GameLauncher.getInstance().launchGame(this, gamePackage)
            }
            // observeOn(mainThread) keeps the tick body on the main thread, where launchGame shows
            // dialogs.
            Flowable.interval(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val state = BuildInfo.launchState()
                    if (state == 2) {
                        BuildInfo.setLaunchState(0)
                        if (DeviceInfo.isInstalled(this, gamePackage)) {
                            GameLauncher.getInstance().launchGame(this, gamePackage)
                        }
                    }
                    // Read again rather than reusing state, so a value set to 0 just above is
                    // seen.
                    if (BuildInfo.launchState() == 1) {
                        launchGame()
                    }
                }.let {
                    // The subscription is handed to the base class through addDisposable.
                    addDisposable(it)
                }
        } catch (e: Exception) {
            Logger.d(e.message.toString())
        }
    }

    override fun onPermissionsGranted() {
    }

    override fun onPermissionsDenied(deniedPermissions: List<String>) {

    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the parent job stops load-more and refresh coroutines still pending, such as
        // one inside its 500 ms delay.
        job.cancel()
    }

}
