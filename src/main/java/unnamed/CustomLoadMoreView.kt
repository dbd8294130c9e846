/*
 * BRVAH inflates getRootView for the footer and then asks for the child of each load state by id.
 * All four ids must exist in view_load_more for these lookups to find a view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.naviemu.nicoo.R

/**
 * The feed's load-more footer: view_load_more holds one child per state, and BRVAH shows the one
 * for the current state.
 */
class CustomLoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.ll_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.ll_load_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.ll_load_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.ll_load_fail)
}
