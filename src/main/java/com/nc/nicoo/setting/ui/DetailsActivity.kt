/*
 * Shows one article from a tool id taken from a deep link or an intent extra. SetViewModel loads
 * the detail, and its LiveData fills the title, view count, like count and HTML body, which is
 * shown in a styled WebView. A like tap sends likeDetail and shows the liked state at once; the
 * likeLiveData observer then keeps that state or puts it back. The share button sends shareDetail
 * and opens a bottom sheet with four share targets. Each target builds its text from faqinfo, so
 * sharing does nothing until the detail has loaded.
 */
package com.nc.nicoo.setting.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import com.nc.nicoo.bean.DetailBean
import com.nc.nicoo.bean.IconBean
import com.nc.nicoo.main.ui.ShareAdapter
import com.nc.nicoo.setting.vm.SetViewModel
import kotlinx.android.synthetic.main.activity_detail.*
import unnamed.DeviceInfo
import unnamed.IntentUtils
import unnamed.Logger
import unnamed.ReportHelper
import unnamed.Resource
import unnamed.ShareHelper
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.UserHelper

class DetailsActivity : BaseActivity() {
    /**
     * The four share targets are added in a fixed order, and the click listener picks an action by
     * position, so the order of this list and the when branches must stay in step.
     */
    private val iconList = ArrayList<IconBean>()
    private lateinit var shareAdapter: ShareAdapter
    private lateinit var shareDialog: BottomSheetDialog
    /**
     * Stays null until the detail arrives. The share clicks check it for null, and the like
     * success observer reads its thumbupNum.
     */
    private var faqinfo: DetailBean.Faqinfo? = null
    /**
     * Holds the article id used for the detail, like and share requests.
     */
    private var toolId = 0
    /**
     * Becomes true when the server reports thumbup == 1, when the user taps like, or when a like
     * succeeds. Only a failed like sets it back to false.
     */
    private var liked: Boolean = false
    private val viewModel: SetViewModel by lazy {
        ViewModelProviders.of(this).get(SetViewModel::class.java)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    override fun handleBundleData(savedInstanceState: Bundle?) {
        if (intent.data != null) {
            val data = intent.data
            // A deep link carries a numeric tool_id. Without a link, the "id" extra is used; a
            // missing or non-numeric value falls back to 0 in both cases.
            val queryParameter = data!!.getQueryParameter("tool_id")
            toolId = queryParameter?.toIntOrNull() ?: 0
        } else {
            toolId = intent.getIntExtra("id", 0)
        }
        // On success the count is worked out from the loaded thumbupNum, not from a running total.
        // For example, a loaded 12 shows 13. On error the flag is cleared, so another tap sends
        // the request again.
        viewModel.likeLiveData.observe(this, Observer {
            when (it) {
                is Resource.Success -> {
                    liked = true
                    mLike.setImageResource(R.mipmap.ic_like)
                    mContentLike.text = "${faqinfo!!.thumbupNum + 1}"
                    ic_like_text.text = "liked"
                }
                is Resource.Error -> {
                    liked = false
                    ic_like_text.text = "like"
                    mLike.setImageResource(R.mipmap.ic_nor_like)
                    ToastUtil.show("Like failed", Toast.LENGTH_SHORT)
                    Logger.error("${it.throwable?.message}")
                }
            }
        })
        // The request starts before the observer below is attached. LiveData still hands the
        // latest value to an observer once it becomes active, so an early result is not lost.
        viewModel.getDetail(toolId, UserHelper.getUid(this))
        viewModel.detailLiveData.observe(this) {
            when (it) {
                is Resource.Success -> {
                    // Storing faqinfo here is what turns on sharing and gives the like observer
                    // its base count.
                    faqinfo = it.data!!.faqinfo
                    mContentTitle.text = it.data!!.faqinfo.title
                    mContentWatch.text = "${it.data!!.faqinfo.viewNum}"
                    mContentLike.text = "${it.data!!.faqinfo.thumbupNum}"
                    // Only the value 1 switches the view to liked. Any other value leaves the
                    // icon, text and flag as they are.
                    if (it.data!!.faqinfo.thumbup == 1) {
                        mLike.setImageResource(R.mipmap.ic_like)
                        ic_like_text.text = "liked"
                        liked = true
                    }
                    // The HTML is handed over as it is, so '%' and '#' in it are not read as URL
                    // escapes or the end of the page.
                    mWebView.loadDataWithBaseURL(null, it.data!!.faqinfo.content, "text/html", "UTF-8", null)
                }
                is Resource.Error -> {
                    Logger.error("${it.throwable?.message}")
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupStatusBar()
        setupWebView()
        // Index 0 is WhatsApp, 1 is Facebook, 2 is copy link and 3 is more, matching the branches
        // in the listener below.
        iconList.run {
            add(IconBean(getString(R.string.ssdk_whatsapp), R.drawable.ic_wechat))
            add(IconBean(getString(R.string.ssdk_facebook), R.drawable.ic_facebook))
            add(IconBean(getString(R.string.ssdk_share_copy_link), R.drawable.ic_copy))
            add(IconBean(getString(R.string.ssdk_share_more), R.drawable.ic_more))
        }

        shareAdapter = ShareAdapter(iconList)
        // Taps are ignored until the detail has loaded, because every branch builds its text from
        // faqinfo's title and id.
        shareAdapter.setOnItemClickListener { adapter, view, position ->
            if (faqinfo == null) return@setOnItemClickListener
            when (position) {

                0 -> {
                    ReportHelper.report("首页_WhatsApp分享")
                    ShareHelper.shareToWhatsApp(
                        faqinfo!!.title,
                        "${faqinfo!!.title} \n " +
                                "https://www.sharesite.example/#/share?id=${faqinfo!!.id}",
                        "",
                        "https://www.sharesite.example/#/share?id=${faqinfo!!.id}"
                    )
                    // shareDialog is a lateinit assigned only after this listener is set up, so
                    // the check keeps dismiss from running on an unassigned property.
                    if (this::shareDialog.isInitialized) {
                        shareDialog.dismiss()
                    }
                }

                1 -> {
                    ReportHelper.report("首页_FaceBook分享")
                    ShareHelper.shareToFacebook(
                        faqinfo!!.title,
                        "${faqinfo!!.title} \n " +
                                "https://www.sharesite.example/#/share?id=${faqinfo!!.id}",
                        "",
                        "https://www.sharesite.example/#/share?id=${faqinfo!!.id}"
                    )
                    if (this::shareDialog.isInitialized) {
                        shareDialog.dismiss()
                    }
                }

                2 -> {
                    ReportHelper.report("首页_CopyLink分享")
                    // Puts the title and share link on the clipboard as plain text with no label,
                    // and then confirms with a toast.
                    val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(
                        ClipData.newPlainText(
                            null, "${faqinfo!!.title} \n " +
                                    "https://www.sharesite.example/#/share?id=${faqinfo!!.id}"
                        )
                    )
                    ToastUtil.show("Successfully copied", Toast.LENGTH_SHORT)
                    if (this::shareDialog.isInitialized) {
                        shareDialog.dismiss()
                    }
                }
                3 -> {
                    ReportHelper.report("首页_More分享")
                    ShareHelper.shareMore(
                        this@DetailsActivity,
                        "${faqinfo!!.title} \n " +
                                "https://www.sharesite.example/#/share?id=${faqinfo!!.id}"
                    )
                    if (this::shareDialog.isInitialized) {
                        shareDialog.dismiss()
                    }
                }
            }

        }
        // The sheet is built once here and shown again on every share tap. It holds a grid that
        // uses the shared adapter.
        shareDialog = BottomSheetDialog(this@DetailsActivity, R.style.BottomSheetDialog)
        shareDialog.setContentView(
            View.inflate(
                this@DetailsActivity,
                R.layout.dialog_share_recycler,
                null
            )
        )
        shareDialog.findViewById<RecyclerView>(R.id.recycler_view)!!.run {
            // Four columns, so the four targets sit in a single row.
            layoutManager = GridLayoutManager(this@DetailsActivity, 4)
            adapter = shareAdapter
            setHasFixedSize(true)
        }
        mLike?.setOnClickListener {
            // The like is shown at once, before the request answers. The liked flag stops repeat
            // requests, and a failed result on likeLiveData puts the icon and text back.
            if (!liked) {
                viewModel.likeDetail(toolId, UserHelper.getUid(this@DetailsActivity))
                mLike.setImageResource(R.mipmap.ic_like)
                ic_like_text.text = "liked"
                liked = true
            } else {
                ToastUtil.show("You have already liked this article", Toast.LENGTH_SHORT)
            }

        }
        // The settings icon only closes this screen.
        ic_setting?.setOnClickListener {
            finish()
        }
        // The share request is sent each time the sheet opens, even if the user then picks no
        // target.
        mShare?.setOnClickListener {
            viewModel.shareDetail(toolId)
            shareDialog.show()
        }
    }

    /**
     * Makes the status bar transparent and then gives it a white color.
     */
    private fun setupStatusBar() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(
            this, DeviceInfo.getColor(this, com.just.agentweb.R.color.white)
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val client = ProgressClient()
        val pageClient = PageClient()
        val settings = mWebView.settings

// 启用js功能
        settings.javaScriptEnabled = true
        settings.setJavaScriptCanOpenWindowsAutomatically(false)
        // 设置缓存模式
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.useWideViewPort = true
        settings.setBuiltInZoomControls(false)
        settings.setLoadWithOverviewMode(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(false)
        settings.displayZoomControls = false
        // textZoom is a percentage, so 300 draws text at three times the normal size.
        settings.textZoom = 300
        // SINGLE_COLUMN lays content out in one column that fits the view width.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebView.isDrawingCacheEnabled = true
        //图片在最后加载
        settings.blockNetworkImage = true
        //注入客户端处理页面变化
        mWebView.webViewClient = pageClient
        mWebView.requestFocus(View.FOCUS_DOWN)
// 设置字符编码
        settings.defaultTextEncodingName = "UTF-8"
        mWebView.webChromeClient = client
        // A transparent background lets the activity background show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Page callbacks hide the loading indicator, turn network images back on and style the page
     * text.
     */
    inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            pw_loading?.visibility = View.GONE
            // Lifts the image block set in setupWebView, so images load after the text.
            mWebView?.settings?.blockNetworkImage = false
            // Re-measure the WebView with unspecified bounds once the page is loaded
            val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mWebView?.measure(height, width)
        }

        /**
         * Hides the loading indicator on an HTTP error too, so it does not stay on screen.
         */
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            pw_loading?.visibility = View.GONE
        }

        /**
         * Runs a small script as each page starts that sets the body line height to 1.5 and the
         * font size to 14px.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mWebView.loadUrl(
                "javascript:function setTop(){" +
                        "document.body.style.lineHeight = 1.5;" +
                        "document.body.style.fontSize = '14px';" +
                        "}" +
                        "setTop();"
            )
        }

        // Open every link outside the WebView
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Hands the URL to whatever app handles ACTION_VIEW. Returning true stops the WebView
            // from loading the link itself.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            IntentUtils.start(intent)
            return true
        }
    }

    /**
     * Shows the loading indicator below 40 percent progress and hides it from 40 on. For example,
     * 30 shows it and 40 hides it.
     */
    inner class ProgressClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress >= 40) {
                pw_loading.visibility = View.GONE
            } else {
                pw_loading.visibility = View.VISIBLE
            }
            // This runs on every progress update, so the image block from setup lasts only until
            // the first update arrives.
            mWebView?.settings?.blockNetworkImage = false
            super.onProgressChanged(view, newProgress)
        }
    }

}
