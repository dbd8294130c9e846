/*
 * Binds game entries to item_main_game_list rows and routes taps by entry type. convert sets the
 * title, loads gameIcon with a rounded-corner placeholder, and attaches a fresh ItemClickListener
 * holding that row's item. Entries with type "0" open DetailsActivity; all others notify both
 * optional callbacks on the main dispatcher.
 */
package com.nc.nicoo.main.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.naviemu.nicoo.R
import com.nc.nicoo.bean.MainBean
import com.nc.nicoo.setting.ui.DetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ChannelHelper
import unnamed.ImageLoader
import unnamed.ImageRequest
import unnamed.ReportHelper

/**
 * Both callbacks are nullable; a null one is skipped when an item is tapped.
 */
class GameListAdapter(data: MutableList<MainBean.ListBean.Record.Data>,
                      private val itemClickListener: ((Int) -> Unit)?,
                      // 广告推荐点击事件监听
                      // 广告链接、包名
                      private val adClickListener: ((String, String) -> Unit)?)
    : BaseQuickAdapter<MainBean.ListBean.Record.Data, BaseViewHolder>(
        R.layout.item_main_game_list, data) {

    override fun convert(holder: BaseViewHolder, item: MainBean.ListBean.Record.Data) {
        holder.setText(R.id.item_game_title, item.title)
        ImageLoader.load(
            context, ImageRequest.Builder().run {
                // 游戏图标
                source(item.gameIcon)
                placeholder(R.mipmap.game_placeholder)
                setRoundCorner(true, 40)

                into(holder.getView<ImageView>(R.id.item_game_img))

                build()
            })

        // The listener is replaced on every bind, so a recycled view always acts on the item it
        // currently shows.
        holder.itemView.setOnClickListener(ItemClickListener(this, item))
    }

    class ItemClickListener(private val adapter: GameListAdapter,
                            private val item: MainBean.ListBean.Record.Data)
        : View.OnClickListener {
        override fun onClick(view: View) {
            // Only the exact string "0" counts as an article; any other type takes the ad path.
            when (item.type) {
                "0" -> {
                    ReportHelper.report("首页文章")
                    adapter.context.startActivity(
                        Intent(adapter.context, DetailsActivity::class.java)
                            .putExtra("id", item.id))
                }
                else -> GlobalScope.launch(Dispatchers.Main) {
                    // The item id goes to itemClickListener before the report and before
                    // adClickListener receives the link rewritten by ChannelHelper.replaceUrl with
                    // AppTable, plus the packageName.
                    adapter.itemClickListener?.invoke(item.id)
                    ReportHelper.report("首页直客广告")

                    adapter.adClickListener?.invoke(ChannelHelper.replaceUrl(
                        adapter.context, item.adLink, "AppTable", null), item.packageName)
                }
            }
        }
    }
}
