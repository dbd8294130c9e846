/*
 * Binds a mixed list of MulComment items to three row layouts, chosen by item type: a big picture
 * card, a small picture card and a game recommendation strip. Both picture cards show view and
 * like counts only for type "0" items and size their image to a 16:9 box. The recommendation strip
 * hosts a nested horizontal list whose GameListAdapter gets the adapter's two ad callbacks as they
 * stand at bind time, so callbacks assigned later reach only rows bound afterwards. A click on any
 * row either opens DetailsActivity with the item id or runs the ad callbacks.
 */
package com.nc.nicoo.main.ui

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.naviemu.nicoo.R
import com.nc.nicoo.bean.MainBean
import com.nc.nicoo.bean.MulComment
import com.nc.nicoo.setting.ui.DetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.module.LoadMoreModule
import unnamed.ChannelHelper
import unnamed.DeviceInfo
import unnamed.ImageLoader
import unnamed.ImageRequest
import unnamed.ReportHelper

class MainAdapter(data: MutableList<MulComment>) :
    BaseMultiItemQuickAdapter<MulComment, BaseViewHolder>(data), LoadMoreModule {

    /**
     * Receives the clicked item's id; it is called for every non-"0" row click and is also handed
     * to each nested GameListAdapter.
     */
    var onAdClicked: ((id: Int) -> Unit)? = null
    /**
     * Receives the link rewritten by ChannelHelper and the item's package name.
     */
    var onAdSelected: ((url: String, packageName: String) -> Unit)? = null
    
    /**
     * Width-to-height ratio for the images: a 1000 px wide box gets 1000 / (16 / 9) = 562.5,
     * truncated to 562 px.
     */
    private val aspectRatio = 16f / 9

    /**
     * The value of item.itemTypez picks which of these layouts a row inflates.
     */
    init {
        addItemType(MulComment.TYPE_COMMENT_BIG_PICTURE, R.layout.layout_item_main_big_picture)
        addItemType(MulComment.TYPE_COMMENT_SMALL_PICTURE, R.layout.layout_item_main_small_picture)
        addItemType(MulComment.TYPE_COMMENT_GAME_RECOMMEND, R.layout.layout_item_main_game_recommend)
    }

    override fun convert(holder: BaseViewHolder, item: MulComment) {
        when (item.itemTypez) {
            MulComment.TYPE_COMMENT_BIG_PICTURE -> {
                holder.setText(R.id.main_big_title, item.title)
                // Both branches are needed because holders are recycled: a row that hid the counts
                // must show them again when it is reused for a type "0" item.
                if (item.type == "0") {
                    holder.setVisible(R.id.main_big_watch, true)
                    holder.setVisible(R.id.main_big_like, true)
                    holder.setText(R.id.main_big_watch, item.viewNum.toString())
                    holder.setText(R.id.main_big_like, item.thumbupNum.toString())
                } else {
                    holder.setGone(R.id.main_big_watch, true)
                    holder.setGone(R.id.main_big_like, true)
                }
                // Card width is the screen width minus a 16dp margin on each side; at density 3 on
                // a 1080 px screen that is 1080 - 96 = 984 px, giving an image height of 553 px.
                val width = DeviceInfo.getScreenWidth(context) - DeviceInfo.dp2px(context, 16f) * 2
                val img = holder.getView<ImageView>(R.id.main_big_img)
                val params = img.layoutParams
                params.height = (width / aspectRatio).toInt()

                // No load is requested for an empty URL, so the error placeholder only appears
                // when a load actually runs; the recycled view's picture is cleared instead.
                if (item.img != "") {
                    ImageLoader.load(context, ImageRequest.Builder().apply {
                        setRoundCorner(true, 4)
                        errorPic = R.mipmap.big_placeholder
                        source = item.img
                        imageView = holder.getView(R.id.main_big_img)
                    }.build())
                } else ImageLoader.clear(context, img)

            }
            MulComment.TYPE_COMMENT_SMALL_PICTURE -> {
                holder.setText(R.id.main_small_title, item.title)
                if (item.type == "0") {
                    holder.setVisible(R.id.main_small_watch, true)
                    holder.setVisible(R.id.main_small_like, true)
                    holder.setText(R.id.main_small_watch, item.viewNum.toString())
                    holder.setText(R.id.main_small_like, item.thumbupNum.toString())
                } else {
                    holder.setGone(R.id.main_small_watch, true)
                    holder.setGone(R.id.main_small_like, true)
                }
                val smallImg = holder.getView<ImageView>(R.id.main_small_img)
                val smallImgParams = smallImg.layoutParams
                // The small image keeps a fixed 120dp width, so at density 3 its height is 360 /
                // (16 / 9) = 202 px.
                smallImgParams.height =
                    (DeviceInfo.dp2px(smallImg.context, 120f) / aspectRatio).toInt()

                if (item.img != "") {
                    ImageLoader.load(context, ImageRequest.Builder().apply {
                        setRoundCorner(true, 4)
                        errorPic = R.mipmap.small_placeholder
                        source = item.img
                        imageView = holder.getView(R.id.main_small_img)
                    }.build())
                } else ImageLoader.clear(context, smallImg)

            }
            MulComment.TYPE_COMMENT_GAME_RECOMMEND -> {
                // An empty title falls back to a fixed heading.
                holder.setText(
                    R.id.main_game_title,
                    if (item.title == "") "New Game Recommend" else item.title
                )
                val recyclerView = holder.getView<RecyclerView>(R.id.recycler)
                recyclerView.setHasFixedSize(true)
                // A single span with horizontal orientation makes one row that scrolls sideways; a
                // new layout manager is set on every bind.
                recyclerView.layoutManager = StaggeredGridLayoutManager(
                    1,
                    StaggeredGridLayoutManager.HORIZONTAL
                )
                // When the list is null, no adapter is set and the RecyclerView keeps whatever
                // adapter it already had.
                item.gameRecommendList?.let {
                    recyclerView.adapter = GameListAdapter(
                        it as MutableList<MainBean.ListBean.Record.Data>,
                        onAdClicked,
                        onAdSelected
                    )
                }
            }
        }
        // The listener is replaced on each bind, so it always captures the item currently shown in
        // this holder.
        holder.itemView.setOnClickListener {
            when (item.type) {
                //跳转到文章详情页
                "0" -> {
                    // The event is reported before the details screen is started.
                    ReportHelper.report("首页文章")
                    val intent = Intent(context, DetailsActivity::class.java).apply {
                        putExtra("id", item.id)
                    }
                    context.startActivity(intent)
                }
                //外链广告
                else -> {
                    // A type other than "0" is treated as an external ad. onAdClicked fires
                    // first with the item id, then onAdSelected gets the rewritten link. A null
                    // packageName throws here.
                    GlobalScope.launch(Dispatchers.Main) {
                        onAdClicked?.invoke(item.id)
                        ReportHelper.report("首页直客广告")
                        onAdSelected?.invoke(ChannelHelper.replaceUrl(
                            context,
                            item.adLink,
                            "AppTable",
                            null
                        ), item.packageName!!)
                    }


                }
            }
        }
    }
}
