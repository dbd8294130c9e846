/*
 * Shows a draggable floating text panel that counts down and then closes itself. startCountDown
 * first invokes openClickAction, then disposes any running countdown so only one ticks at a time.
 * It starts a new one-second countdown on the main thread. When the countdown completes,
 * onCloseAction invokes closeClickAction, removes the view and disposes the subscription. An error
 * only logs and leaves the panel open.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.nc.lib.base.R
import unnamed.Logger
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

class BufferCountDownView (context: Context) : BaseFloatingView(context) {

    override var movable = true

    var countDownTime = 0
    private var countDownDisposable : Disposable? = null

    var closeClickAction : (() -> Unit)? = null
    var openClickAction : (() -> Unit)? = null

    override fun createContentView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.floating_text_layout, null)
    }

    private fun onCloseAction() {
        closeClickAction?.invoke()
        remove()
        cancelCountDown()
    }


    fun startCountDown() {
        openClickAction?.invoke()
        if (countDownDisposable != null) {
            countDownDisposable?.dispose()
        }
        // Emits 1..countDownTime with no initial delay, mapped to the seconds left: countDownTime
        // 3 gives 2, 1, 0 at 0 s, 1 s and 2 s, then completes. The values are ignored, so only
        // completion matters. A count of 0 completes at once, and a negative count throws.
        countDownDisposable = Flowable
            .intervalRange(1, countDownTime.toLong(), 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map{ (countDownTime - it) }
            .subscribe(notErrorConsumer<Long>{}, errorConsumer{
                Logger.d(" count down time error, $it")
            }, Action {
                Logger.d("xia --- time onComplete!!!!")
                onCloseAction()
            })

    }

    private fun cancelCountDown() {
        countDownDisposable?.dispose()
    }
}
