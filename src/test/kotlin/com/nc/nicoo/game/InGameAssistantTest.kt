/*
 * Exercises the floating assistant that the service puts over the running game. Each test resets
 * the process state, puts the game in front and starts the assistant with a first status. It then
 * drives the assistant with engine messages and further status polls, reading the overlay views by
 * field name. The tests cover entering and quitting, dragging the countdown, the settings panel's
 * focus and service binding, hiding everything when the game leaves the front, and picking or
 * clearing a crosshair. After each test the service is destroyed and any Rx error handler is
 * reset.
 */
package com.nc.nicoo.game

import android.content.ServiceConnection
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.engine.utils.EngineContext
import com.nc.lib.base.R
import com.nc.nicoo.app
import com.nc.nicoo.service.GameAssistMainService
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.EngineBridge
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InGameAssistantTest {
    /**
     * Every test must assign this, because stop destroys it after each test.
     */
    private lateinit var assistant: ServiceController<GameAssistMainService>
    private val service get() = assistant.get()

    @Before fun fresh() { freshProcess(); gameInFront() }

    @After fun stop() { assistant.destroy(); RxJavaPlugins.reset() }

    /**
     * The click's work is posted to the main looper, so the looper is drained before anything is
     * checked.
     */
    private fun clickBall() { view<View>("floatingBall").performClick(); ShadowLooper.idleMainLooper() }

    /**
     * Sends the engine message that these tests treat as entering the game, then drains the looper
     * so the overlay is added.
     */
    private fun entered() { EngineBridge.getInstance().sendMessage(null, 101, ""); ShadowLooper.idleMainLooper() }

    @Test
    fun enteringShowsBallAndCountdownClicksFollowStatusQuitDestroys() {
        assistant = startAssistant(status(0, 1))
        // A non-zero value shows the engine side was set up when the service started.
        assertNotEquals(0L, EngineContext.getGameFunc())
        entered()
        assertTrue(shown("floatingBall") && shown("countDownView"))
        service.poll(status(0, 1)) // 202
        clickBall()
        assertTrue(shown("settingView"))
        service.poll(status(0, 0)) // 201
        clickBall()
        // With the second status value at 0, a click on the ball only toasts and opens no panel.
        assertEquals("After entering the game, click here to start using", ShadowToast.getTextOfLatestToast())
        EngineContext.msgQuit()
        ShadowLooper.idleMainLooper()
        // Quitting removes every overlay view from its window.
        assertTrue(overlayViews.all { view<View>(it).parent == null })
        // The countdown runs out after the quit (Rx times its ticks on the real clock: 30 s of the looper).
        val crashes = mutableListOf<Throwable>()
        // Collecting Rx errors here lets the test assert that the countdown's late ticks raised
        // none.
        RxJavaPlugins.setErrorHandler { crashes += it }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(emptyList<Throwable>(), crashes)
        entered()
        // After re-entering, the ball holds one child, so its content was not added a second time.
        assertEquals(1, view<ViewGroup>("floatingBall").childCount)
    }

    @Test
    fun countdownDragsAndSettingsPanelTakesFocusAndHoldsItsServiceWhileShown() {
        assistant = startAssistant(status(0, 1))
        entered()
        val window = { name: String -> view<View>(name).layoutParams as WindowManager.LayoutParams }
        val x = window("countDownView").x
        assertTrue(view<View>("countDownView").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)))
        view<View>("countDownView").dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 35f, 5f, 0))
        // A 30-pixel move to the right, from 5 to 35, shifts the window's x by 10.
        assertEquals(x + 10, window("countDownView").x)
        service.poll(status(0, 1)) // 202
        clickBall()
        // The settings window must take focus, so the not-focusable flag has to be clear.
        assertEquals(0, window("settingView").flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val connection = view<View>("settingView").field<ServiceConnection>("serviceConnection")
        assertTrue(connection in shadowOf(app).boundServiceConnections)
        EngineContext.msgQuit()
        ShadowLooper.idleMainLooper()
        // Quitting unbinds the panel's connection, which records it as unbound.
        assertTrue(connection !in shadowOf(app).boundServiceConnections && connection in shadowOf(app).unboundServiceConnections)
        entered()
        // A new pos keeps the poll's wait from ending at once on the JSON already handled.
        service.poll(status(0, 1, pos = 1))
        clickBall()
        // When the panel opens again, the same connection object is bound once more.
        assertTrue(shown("settingView") && connection in shadowOf(app).boundServiceConnections)
    }

    @Test
    fun gameLeavingFrontHidesAllAnd204ShowsSlightViewUnless203Came() {
        assistant = startAssistant(status(1, 1, pos = 1)) // 204
        entered()
        // Hiding is decided on the next poll, so each change of front state is followed by one.
        gameInFront(false)
        service.poll(status(1, 1, pos = 2)) // 102
        assertTrue(overlayViews.all { view<View>(it).visibility == View.GONE })
        gameInFront()
        service.poll(status(1, 1, pos = 3)) // 204
        assertTrue(shown("slightView"))
        gameInFront(false)
        service.poll(status(1, 1, pos = 4)) // 102
        gameInFront()
        service.poll(status(1, 1, pos = 0)) // 203
        service.poll(status(1, 1, pos = 5)) // 204
        // The 203 that came before keeps this 204 from showing the slight view.
        assertFalse(shown("slightView"))
    }

    @Test
    fun crosshairPickedShowsInSlightViewAndCancelShowsNone() {
        gameInFront(false)
        assistant = startAssistant(status(1, 1, pos = 1))
        service.poll(status(1, 1, pos = 1)) // 102
        gameInFront()
        service.poll(status(1, 1, pos = 2)) // 204: state 1, the ball opens the crosshair
        entered()
        clickBall()
        assertTrue(shown("accurateView"))
        val list = view<View>("accurateView").findViewById<RecyclerView>(R.id.mRecycler)
        // 100 ms of looper time lets the list lay out its cells before holders are looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cell = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.cl_section) }
        // Cell 3 and then cell 9 are picked, and the later pick is the one that shows after
        // closing.
        cell(3).performClick()
        cell(9).performClick()
        view<View>("accurateView").findViewById<View>(R.id.closeBtn).performClick()
        ShadowLooper.idleMainLooper()
        val image = view<View>("slightView").findViewById<ImageView>(R.id.slightImage)
        assertTrue(shown("slightView") && !shown("accurateView"))
        assertEquals(R.mipmap.img_skin_21, shadowOf(image.drawable).createdFromResId)
        clickBall()
        // Cancel clears the pick: the slight view stays shown but holds no image.
        view<View>("accurateView").findViewById<View>(R.id.cancel).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown("slightView"))
        assertNull(image.drawable)
    }
}
