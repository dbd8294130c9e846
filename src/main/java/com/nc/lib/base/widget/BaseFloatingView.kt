package com.nc.lib.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import unnamed.FloatingWindowManager
import unnamed.Logger

/**
 * A view shown in its own window through FloatingWindowManager. Subclasses supply the content
 * through createContentView.
 */
open class BaseFloatingView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attr, defStyleAttr
) {

    private val logTag = BaseFloatingView::class.java.simpleName
    private var contentView: View? = null
    private val cachedViews = SparseArray<View>()
    internal var mFloatingWindowManager = FloatingWindowManager.getInstance(context)
    internal var mWindowLayoutParams = mFloatingWindowManager.createLayoutParams()
    private var downX = 0f
    private var downY = 0f
    internal var layoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    protected open fun createContentView(layoutInflater: LayoutInflater): View? {
        return null
    }

    protected open fun onContentViewCreated(contentView: View) {

    }

    private fun ensureContentView(layoutInflater: LayoutInflater) {
        // createContentView keeps being called until it returns a view; after that the existing
        // content is reused, and put back in when remove() took it out.
        contentView?.let { if (it.parent == null) addView(it); return }
        val contentView = createContentView(layoutInflater);
        this.contentView = contentView;
        if (contentView != null) {
            addView(contentView)
            onContentViewCreated(contentView)
        }
    }

    open fun show() {
        // A non-null parent means the view is already in a window, so a second add is refused.
        if (parent != null) {
            Log.w(logTag, " floating view has been added !!!!! don't add again ")
            return
        }
        ensureContentView(layoutInflater)
        mFloatingWindowManager.addView(this, mWindowLayoutParams)
    }

    open fun remove() {
        if (parent == null) {
            Log.w(logTag, " floating view has been removed !!!!! don't add again ")
            return
        }
        if (contentView != null) {
            removeView(contentView)
        }
        mFloatingWindowManager.removeView(this)
    }

    /** Same as show(), so subclass overrides run. */
    fun attach() = show()

    /** Same as remove(). */
    fun detach() = remove()

    /** findViewById in the content, remembered per id. */
    fun <T : View> findCachedView(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return (cachedViews[id] ?: findViewById<T>(id).also { cachedViews.put(id, it) }) as T
    }

    /** true: takes touches but not focus, as a new window does; false: touches pass through. */
    fun updateTouchable(touchable: Boolean): BaseFloatingView {
        if (!touchable) return setWindowFocusable(false)
        mWindowLayoutParams.flags = mFloatingWindowManager.createLayoutParams().flags
        mFloatingWindowManager.updateViewLayout(this, mWindowLayoutParams)
        return this
    }

    protected fun setWindowFocusable(focusable: Boolean): BaseFloatingView {
        if (focusable) {
            // Flags are reset to 0 before the chosen set is ORed in, so flags from the other mode
            // never linger. The window takes focus; touches outside it still reach the windows
            // behind.
            mWindowLayoutParams.flags = 0
            mWindowLayoutParams.flags = mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            mWindowLayoutParams.flags = mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        } else {
            mWindowLayoutParams.flags = 0
            // With this set the window takes neither focus nor touches, and touches pass through
            // to windows behind it.
            mWindowLayoutParams.flags = mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            mWindowLayoutParams.flags = mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            mWindowLayoutParams.flags = mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        mFloatingWindowManager.updateViewLayout(this, mWindowLayoutParams)
        return this
    }

    protected fun setViewPosition(
        x: Int,
        y: Int,
        width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
        height: Int = WindowManager.LayoutParams.WRAP_CONTENT
    ): BaseFloatingView {
        // Only the params change here. The new position takes effect on the next addView or
        // updateViewLayout.
        mWindowLayoutParams.x = x
        mWindowLayoutParams.y = y
        mWindowLayoutParams.width = width
        mWindowLayoutParams.height = height
        return this
    }

    /** Public form of setViewPosition; gravity stays as it is unless given. */
    fun setWindowLayout(x: Int, y: Int, width: Int, height: Int, gravity: Int = mWindowLayoutParams.gravity): BaseFloatingView {
        mWindowLayoutParams.gravity = gravity
        return setViewPosition(x, y, width, height)
    }

    /** Moves the window, keeping its width and height. */
    fun updatePosition(x: Int, y: Int) = setViewPosition(x, y, mWindowLayoutParams.width, mWindowLayoutParams.height)

    protected open fun onDragStateChanged(dragging: Boolean) {

    }

    open var movable: Boolean = false
    private var dragCount = 0
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed when dragging is off.
        if (!movable) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // These coordinates are relative to the view and stay fixed for the whole gesture.
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                onDragStateChanged(false)
                dragCount = 0
                Logger.d("MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL")
            }
            MotionEvent.ACTION_MOVE -> {
                val offsetX = event.x - downX
                val offsetY = event.y - downY
                // Each move shifts the window by a third of the distance from the down point. For
                // example, a 30 px offset moves it 10 px.
                mWindowLayoutParams.x += (offsetX / 3f).toInt()
                mWindowLayoutParams.y += (offsetY / 3f).toInt()
                mFloatingWindowManager.updateViewLayout(this, mWindowLayoutParams)
                // dragCount only marks the first move, so onDragStateChanged(true) fires once per
                // gesture until up or cancel resets it.
                if (dragCount == 0) {
                    onDragStateChanged(true)
                    dragCount++
                }
                Logger.d("MotionEvent.ACTION_MOVE")
            }
        }
        super.onTouchEvent(event)
        // A movable view takes the whole gesture, clickable or not, so the moves after the down
        // event reach it.
        return true
    }
}
