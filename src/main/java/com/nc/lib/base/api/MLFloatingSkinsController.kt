/*
 * Creates six overlay views (a floating ball, a settings panel, a crosshair view, a slight view, a
 * countdown bar and a share panel), lays them out, and links their click actions to one another
 * and to a FloatingSkinsListener. Game status callbacks into onStatusChanged set the integer state
 * and the guideShown flag. The ball's click handler and status 204 read those values to decide
 * what to open. Each show method attaches its view before making it visible, and destroy detaches
 * all six. The listener is only reached through null-safe calls, so selections made before
 * setListener are dropped.
 */
package com.nc.lib.base.api

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.google.gson.Gson
import com.nc.lib.base.bean.GameStatusBean
import com.nc.lib.base.widget.AccurateView
import com.nc.lib.base.widget.BufferCountDownView
import com.nc.lib.base.widget.FloatingBallView
import com.nc.lib.base.widget.MLSettingView
import com.nc.lib.base.widget.ShareView
import com.nc.lib.base.widget.SlightView
import unnamed.BuildInfo
import unnamed.CoverConfig
import unnamed.FloatingSkinsController
import unnamed.FloatingSkinsListener
import unnamed.Setup
import unnamed.ToastUtil
import unnamed.ReportHelper
import unnamed.DeviceInfo

class MLFloatingSkinsController(context: Context) : FloatingSkinsController {
    /**
     * Starts at 0. Status 204 sets it to 1, status 201 sets it to 3, and any unlisted status sets
     * it to 2. The ball click opens the crosshair for 1 and the settings for 2, so 0 and 3 both
     * show the toast.
     */
    private var state = 0
    private var listener: FloatingSkinsListener? = null
    /**
     * Written only in the catch-all status branch, and only when its info string is non-empty.
     */
    private var gameStatus: GameStatusBean? = null

    // UI组件
    private val floatingBall: FloatingBallView
    private val settingView: MLSettingView
    private val accurateView: AccurateView
    private val slightView: SlightView
    private val countDownView: BufferCountDownView
    private val shareView: ShareView

    // 状态变量
    private var selectedSkin = 0
    /**
     * Set only by accurateView.showSlightAction and read by showSlightView, so the slight view
     * shows skin 0 and colour 0 until the crosshair view reports a choice.
     */
    private var selectedColor = 0
    /**
     * Status 102 sets this to false and status 203 sets it to true. Status 204 shows the slight
     * view only while it is false.
     */
    private var guideShown = true

    companion object {
        /**
         * Returns the interface type, so callers only see the FloatingSkinsController methods.
         */
        fun create(context: Context): FloatingSkinsController {
            return MLFloatingSkinsController(context)
        }
    }

    init {
        floatingBall = FloatingBallView(context)
        settingView = MLSettingView(context)
        accurateView = AccurateView(context)
        slightView = SlightView(context)
        countDownView = BufferCountDownView(context)
        shareView = ShareView(context)

        // 配置布局参数并设置初始位置
        // The ball starts at three quarters of the screen width, e.g. 1080 px wide gives x = 810.
        val initialX = BuildInfo.screenWidth * 3 / 4
        val guideOffset = DeviceInfo.dp2px(context, 40f)
        // Example: with initialX 810, and dp2px returning 40 and 358, guidePositionX is 40 + 810 -
        // 358 = 492.
        val guidePositionX = guideOffset + initialX - DeviceInfo.dp2px(context, 358f)

        Setup.initialize()

        // The ball starts at the top edge (y = 0), at initialX.
        floatingBall.updatePosition(initialX, 0)

        // 悬浮球点击事件
        floatingBall.setOnClickListener {
            ReportHelper.report("点击悬浮窗")
            // The state value comes from onStatusChanged, so the same click does different things
            // as the game status changes.
            when (state) {
                1 -> {
                    showAccurateView()
                }

                2 -> {
                    showSettingView()
                }

                else -> {
                    ToastUtil.show(context, "After entering the game, click here to start using", Toast.LENGTH_SHORT)
                }
            }
        }

        // The settings panel wraps its width, fills the height and is pinned to the top end
        // corner.
        settingView.setWindowLayout(0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.TOP)

        // 设置视图事件
        settingView.closeBtnClickAction = {
            settingView.setVisibility(View.GONE)
            show()
        }

        settingView.shareClickAction = {
            showShareView()
        }

        // Clearing removes the saved cover for this sexType and reports kind 0 with id -1 and
        // cover 0.
        settingView.clearClickAction = { sexType ->
            CoverConfig.instance().clear(sexType)
            listener?.onSkinSelected(
                0,
                -1,
                0,
                sexType
            )
        }

        // Any clickType other than 100 to 104 is ignored.
        settingView.skinClickAction = { detail, clickType, sexType ->
            when (clickType) {
                100 -> {
                    // coverId is parsed as hexadecimal here, so "1A" becomes 26. A non-hex string
                    // throws NumberFormatException from toInt(16).
                    listener?.onSkinSelected(
                        1,
                        detail.id.toInt(),
                        detail.coverId.toInt(16),
                        sexType
                    )
                }

                101 -> {
                    // With products present, the click is reported as a suit. ids holds each
                    // product's fid and items holds its id, in matching order. Both arrays have
                    // products.size entries.
                    val products = detail.singleProducts
                    if (products != null) {
                        val ids = IntArray(products.size)
                        val items = IntArray(products.size)
                        products.forEachIndexed { index, product ->
                            ids[index] = product.fid
                            items[index] = product.id.toInt()
                        }
                        // The cover id is saved before the listener is told about the suit.
                        BuildInfo.saveCoverId(detail.coverId)
                        listener?.onSuitSelected(sexType, products.size, ids, items)
                    } else {
                        // Without products, the saved cover id is reset to "0", and it is only
                        // written when it differs. coverId is parsed as decimal on this path.
                        if (BuildInfo.getSavedCoverId() != "0") {
                            BuildInfo.saveCoverId("0")
                        }
                        listener?.onSkinSelected(
                            0,
                            detail.id.toInt(),
                            detail.coverId.toInt(),
                            sexType
                        )
                    }
                }

                102 -> {
                    // Types 102, 103 and 104 all report kind 2 with a hex-parsed cover. Their
                    // second argument is fixed at 2, 3 and 5 respectively.
                    listener?.onSkinSelected(
                        2,
                        2,
                        detail.coverId.toInt(16),
                        sexType
                    )
                }

                103 -> {
                    listener?.onSkinSelected(
                        2,
                        3,
                        detail.coverId.toInt(16),
                        sexType
                    )
                }

                104 -> {
                    listener?.onSkinSelected(
                        2,
                        5,
                        detail.coverId.toInt(16),
                        sexType
                    )
                }

                else -> {}
            }
        }

        slightView.setWindowLayout(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        accurateView.setWindowLayout(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // 准心视图事件
        accurateView.showSlightAction = { skinIndex, colorIndex ->
            selectedColor = colorIndex
            selectedSkin = skinIndex
        }

        // Closing the crosshair brings back the ball and shows the slight view with the last
        // skin and colour reported by showSlightAction.
        accurateView.closeBtnClickAction = {
            accurateView.setVisibility(View.GONE)
            show()
            showSlightView()
        }

        // The countdown bar is 358 x 50 dp and sits one bar-height down. Its right edge is
        // guidePositionX + 358 dp, which equals initialX + 40 dp, so it ends 40 dp to the right of
        // the ball's x.
        val countDownWidth = DeviceInfo.dp2px(context, 358f)
        val countDownHeight = DeviceInfo.dp2px(context, 50f)
        countDownView.setWindowLayout(
            guidePositionX,
            countDownHeight,
            countDownWidth,
            countDownHeight
        )

        // The countdown starts in the constructor, but the bar is only attached when status 101
        // arrives.
        countDownView.countDownTime = 6
        countDownView.startCountDown()

        // 倒计时视图事件
        countDownView.openClickAction = {
            floatingBall.setTouchable(false)
        }

        countDownView.closeClickAction = {
            // The timer may end while the ball is not attached (not shown yet, or detached by 103);
            // then there is nothing to restore.
            if (floatingBall.parent != null) {
                floatingBall.dimSettingIcon()
                floatingBall.setTouchable(true)
            }
        }

        // The share panel uses the same top-end, full-height layout as the settings panel.
        shareView.setWindowLayout(0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.TOP)

        // 分享视图事件
        shareView.closeBtnClickAction = {
            shareView.setVisibility(View.GONE)
        }

        // The share panel is hidden first, then the settings panel is told which share type was
        // used.
        shareView.shareBtnClickAction = { shareType ->
            hideShareView()
            settingView.onShared(shareType)
        }
    }

    override fun setListener(listener: FloatingSkinsListener) {
        this.listener = listener
    }

    /**
     * Called at status 101 and when the settings or crosshair view is closed. attach comes before
     * VISIBLE, the same order every show method uses.
     */
    override fun show() {
        floatingBall.attach()
        floatingBall.setVisibility(View.VISIBLE)
    }

    fun hideFloatingBall() {
        floatingBall.setVisibility(View.GONE)
    }

    /**
     * 隐藏设置视图
     */
    fun hideSettingView() {
        settingView.setVisibility(View.GONE)
    }

    /**
     * 显示设置视图
     */
    fun showSettingView() {
        settingView.attach()
        settingView.setVisibility(View.VISIBLE)
    }

    /**
     * 隐藏准心视图
     */
    fun hideAccurateView() {
        accurateView.setVisibility(View.GONE)
    }

    /**
     * 显示准心视图
     */
    fun showAccurateView() {
        // The slight view is hidden first, so it and the crosshair view are not both visible.
        ReportHelper.report("点击准心")
        hideSlightView()
        accurateView.attach()
        accurateView.setVisibility(View.VISIBLE)
    }

    /**
     * 隐藏光视图
     */
    fun hideSlightView() {
        slightView.setVisibility(View.GONE)
    }

    /**
     * 显示光视图
     */
    fun showSlightView() {
        slightView.attach()
        // The image is set before the view becomes visible, using the last values reported by
        // showSlightAction.
        slightView.setSkinImage(selectedSkin, selectedColor)
        slightView.setVisibility(View.VISIBLE)
    }

    /**
     * 隐藏分享视图
     */
    fun hideShareView() {
        shareView.setVisibility(View.GONE)
    }

    /**
     * 显示分享视图
     */
    fun showShareView() {
        ReportHelper.report("FF内解锁皮肤弹窗曝光")
        shareView.attach()
        shareView.setVisibility(View.VISIBLE)
    }

    override fun onStatusChanged(status: Int, type: Int, info: String) {
        // This runs directly on every status, including 100 and 200, which do nothing else. Most
        // other branches defer their work through DeviceInfo.post.
        settingView.setSexType(type)
        when (status) {
            100 -> {
            }

            101 -> {
                // View changes are posted through DeviceInfo rather than made directly in this
                // callback.
                DeviceInfo.post(Runnable {
                    show()
                    countDownView.attach()
                })
            }

            200 -> {
            }

            // This only hides views and leaves them attached, so a later 101 can show them again.
            // It also clears guideShown, so a following 204 brings back the slight view.
            102 -> {
                DeviceInfo.post(Runnable {
                    hideFloatingBall()
                    countDownView.setVisibility(View.GONE)
                    hideAccurateView()
                    hideSettingView()
                    hideSlightView()
                    hideShareView()
                    guideShown = false
                })
            }

            103 -> {
                // Unlike 102, this detaches every view through destroy.
                DeviceInfo.post(Runnable {
                    destroy()
                })
            }

            201 -> {
                // Set directly, not posted. It makes the next ball click show the toast.
                state = 3
            }

            203 -> {
                guideShown = true
            }

            204 -> {
                DeviceInfo.post(Runnable {
                    if (!guideShown) {
                        showSlightView()
                    }
                    // State becomes 1 inside the posted block, so a ball click before the block
                    // runs still uses the old state.
                    state = 1
                })
            }

            else -> {
                // Any status not listed above lands here. The downloaded flag is cleared first and
                // set again only when the JSON's download field is 4. Empty info returns early and
                // leaves gameStatus unchanged.
                DeviceInfo.post(Runnable {
                    hideSlightView()
                    state = 2
                    BuildInfo.setGameDownloaded(false)
                    if (info.isEmpty()) {
                        return@Runnable
                    }
                    // 解析游戏状态JSON
                    gameStatus = Gson().fromJson(info, GameStatusBean::class.java)
                    if (gameStatus!!.download == 4) {
                        BuildInfo.setGameDownloaded(true)
                    }
                })
            }
        }
    }

    /**
     * Detaches all six views but leaves state, guideShown and the selections as they were.
     */
    override fun destroy() {
        floatingBall.detach()
        settingView.detach()
        accurateView.detach()
        slightView.detach()
        countDownView.detach()
        shareView.detach()
    }
}
