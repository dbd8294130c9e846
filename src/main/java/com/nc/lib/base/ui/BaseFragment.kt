/*
 * Inflates a fragment's layout either directly or inside the fl_fragment_root container of a
 * shared wrapper layout, then runs initViews before handleArguments once the view exists.
 */
package com.nc.lib.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.nc.lib.base.R

abstract class BaseFragment : Fragment() {

    /**
     * Set only on the wrapped path, so it stays null whenever shouldWrapContent returns false.
     */
    var contentView: View? = null

    open protected fun shouldWrapContent(): Boolean {
        return false
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(
            inflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?
    ): View? {
        // When wrapping, the returned root is the wrapper and the subclass layout sits inside it;
        // otherwise the subclass layout itself is the root view.
        if (shouldWrapContent()) {
            val rootView = inflater.inflate(R.layout.base_fragment, null)

            val container = rootView.findViewById<FrameLayout>(R.id.fl_fragment_root)
            this.contentView = LayoutInflater.from(context).inflate(getLayoutId(), null)
            container.addView(this.contentView)
            return rootView
        } else {
            return inflater.inflate(getLayoutId(), null)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        handleArguments(arguments)
    }

    protected abstract fun initViews()
    protected abstract fun handleArguments(argumentData: Bundle?)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
