/*
 * Binds a mixed list of MulUpDetail entries into a RecyclerView: two kinds of clickable header
 * banner and five kinds of item card. For each card, convert first decides whether the item is the
 * one currently applied by comparing its coverId with a value from CoverConfig or BuildInfo. It
 * then sets the label, lock and download overlays and loads an image, preferring a bundled
 * drawable found by name over the remote imgName. The four non-skin card types share layout_style
 * and the helper bindCommonItem. selectedPosition is written during binding and read by selectItem
 * to move the highlight, while gender only dims skin cards on their next bind.
 */
package com.nc.lib.base.widget.adapter

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nc.lib.base.R
import com.nc.lib.base.bean.MulUpDetail
import unnamed.BuildInfo
import unnamed.CoverConfig
import unnamed.DeviceInfo
import unnamed.ImageLoader
import unnamed.ImageRequest

/**
 * Each row's layout is chosen from the item type registered in init, so every type rendered by
 * convert must also be added there.
 */
class StyleAdapter(data: MutableList<MulUpDetail>) :
    BaseMultiItemQuickAdapter<MulUpDetail, BaseViewHolder>(data) {

    /**
     * Adapter position of the last row bound as selected, or the one set through
     * setSelectedPosition; selectItem uses it to find the item whose flag must be cleared.
     */
    @JvmField
    var selectedPosition = 0

    /**
     * Compared with each skin item's gender to decide whether that card is dimmed; changing it has
     * no visible effect until rows are rebound.
     */
    @JvmField
    var gender = 0

    /**
     * Registers a layout for each item type. The weapon, skate, parachute and backpack types share
     * layout_style, which is why bindCommonItem can use the same view ids for all four.
     */
    init {
        addItemType(MulUpDetail.COMMON_HEADER, R.layout.layout_style_header)
        addItemType(MulUpDetail.COMMON_OTHER_HEADER, R.layout.layout_header)
        addItemType(MulUpDetail.SPAN_CLOTHES_ITEM, R.layout.layout_skin_style)
        addItemType(MulUpDetail.SPAN_WEAPON_ITEM, R.layout.layout_style)
        addItemType(MulUpDetail.SPAN_SKATE_ITEM, R.layout.layout_style)
        addItemType(MulUpDetail.SPAN_PARACHUTE_ITEM, R.layout.layout_style)
        addItemType(MulUpDetail.SPAN_BACKPACK_ITEM, R.layout.layout_style)
    }

    /**
     * Branches on itemTypez. Holders are reused across positions, so every branch resets each view
     * state it touches instead of relying on layout defaults.
     */
    override fun convert(holder: BaseViewHolder, item: MulUpDetail) {
        when (item.itemTypez) {
            MulUpDetail.COMMON_HEADER -> {
                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(item.imgName)
                        .into(holder.getView(R.id.ig_skin_header))
                        .build()
                )

                // An empty link makes the tap do nothing; otherwise the link is opened with
                // ACTION_VIEW, and NEW_TASK lets the start succeed even when the context is not an
                // Activity.
                holder.itemView.setOnClickListener {
                    if (item.link.isEmpty()) return@setOnClickListener
                    val uri = Uri.parse(item.link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }

            MulUpDetail.COMMON_OTHER_HEADER -> {
                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(item.imgName)
                        .into(holder.getView(R.id.ig_header))
                        .build()
                )

                holder.itemView.setOnClickListener {
                    if (item.link.isEmpty()) return@setOnClickListener
                    val uri = Uri.parse(item.link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }

            MulUpDetail.SPAN_CLOTHES_ITEM -> {
                // Card is drawn at 0.2 alpha only when the item's gender differs from the
                // adapter's and is not 1. For example, with adapter gender 0, an item with gender
                // 2 gets 0.2 and an item with gender 1 gets 0.95.
                holder.itemView.alpha = if (item.gender != gender && item.gender != 1) 0.2f else 0.95f
                // The label is made visible before the switch because a recycled holder may still
                // have it gone from a "0" item. Subscript "0" hides it and "1" to "4" set its
                // text.
                holder.setVisible(R.id.tx_skin_subscript, true)
                when (item.subscript) {
                    "0" -> holder.setGone(R.id.tx_skin_subscript, true)
                    "1" -> holder.setText(R.id.tx_skin_subscript, "New")
                    "2" -> holder.setText(R.id.tx_skin_subscript, "Hot")
                    "3" -> holder.setText(R.id.tx_skin_subscript, "Limited")
                    "4" -> holder.setText(R.id.tx_skin_subscript, "Special")
                }
                // setVisible with false makes the lock invisible rather than gone, so the card
                // keeps its layout space either way.
                holder.setVisible(R.id.ll_skin_lock, item.status == 0)

                // An item is selected when its cover matches the one currently applied for its slot
                when (item.id) {
                    "3" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover3.toString()
                    "4" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover4.toString()
                    "5" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover5.toString()
                    "8" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover8.toString()
                    "11" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover11.toString()
                    "12" -> item.isSelected = item.coverId == CoverConfig.instance().skinCover12.toString()
                    "107" -> item.isSelected = item.coverId == BuildInfo.getSavedCoverId()
                }

                // Builds the bundled drawable name from id and coverId; for example, id "3" with
                // coverId "12" gives "skin_3_12". getIdentifier returns 0 when no such drawable
                // exists, and the load below then falls back to item.imgName.
                val skinImg = StringBuilder().append("skin_").apply {
                    append(item.id)
                    append("_")
                    append(item.coverId)
                }.toString()

                // Prefer a bundled drawable; fall back to the remote image when none exists
                val containerImg = context.resources.getIdentifier(
                    skinImg,
                    "drawable",
                    context.packageName
                )

                // Id "107" gets a full-bleed image 120dp tall, and every other skin gets a centred
                // image 70dp tall with 10px padding on each side.
                val view = holder.getView<ImageView>(R.id.ig_skin_style)
                if (item.id == "107") {
                    view.run {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setPadding(0, 0, 0, 0)
                        layoutParams.height = DeviceInfo.dp2px(context, 120f)
                    }
                } else {
                    view.run {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setPadding(10, 10, 10, 10)
                        layoutParams.height = DeviceInfo.dp2px(context, 70f)
                    }
                }

                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(if (containerImg != 0) containerImg else item.imgName)
                        .placeholder(R.mipmap.icon_default)
                        .into(view)
                        .build()
                )

                // Recording adapterPosition while binding keeps selectedPosition pointing at the
                // highlighted row, so that selectItem can later clear it.
                if (item.isSelected) {
                    selectedPosition = holder.adapterPosition
                    holder.setGone(R.id.ig_skin_style_select, false)
                    holder.setBackgroundResource(R.id.fr_skin_style, R.drawable.rectangle_9)
                } else {
                    holder.setGone(R.id.ig_skin_style_select, true)
                    holder.setBackgroundResource(R.id.fr_skin_style, R.drawable.rectangle_4)
                }

                // While BuildInfo reports nothing downloaded, both overlay views are shown on top
                // of the card; otherwise they are removed from layout.
                if (!BuildInfo.isDownloaded()) {
                    holder.setVisible(R.id.img_skin_need_download, true)
                    holder.setVisible(R.id.fr_skin_transparent, true)
                } else {
                    holder.setGone(R.id.img_skin_need_download, true)
                    holder.setGone(R.id.fr_skin_transparent, true)
                }
            }

            // Weapon covers are compared as lowercase hex strings, unlike the decimal strings used
            // for skins. For example, a stored cover of 255 matches only a coverId of "ff". Ids
            // with no branch keep whatever isSelected value they already had.
            MulUpDetail.SPAN_WEAPON_ITEM -> {
                holder.itemView.alpha = 0.95f
                when (item.id) {
                    "2" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover2)
                    "4" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover4)
                    "5" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover5)
                    "6" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover6)
                    "7" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover7)
                    "8" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover8)
                    "9" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover9)
                    "10" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover10)
                    "11" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover11)
                    "12" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover12)
                    "13" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover13)
                    "14" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover14)
                    "15" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover15)
                    "16" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover16)
                    "17" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover17)
                    "18" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover18)
                    "19" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover19)
                    "20" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover20)
                    "21" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover21)
                    "22" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover22)
                    "23" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover23)
                    "24" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover24)
                    "25" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover25)
                    "26" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover26)
                    "27" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover27)
                    "28" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover28)
                    "29" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover29)
                    "30" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover30)
                    "31" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover31)
                    "32" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover32)
                    "33" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover33)
                    "34" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover34)
                    "35" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover35)
                    "37" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover37)
                    "41" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover41)
                    "93" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover93)
                    "601" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover601)
                    "1201" -> item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().weaponCover1201)
                }

                // Called after isSelected is computed, because bindCommonItem reads that flag to
                // draw the highlight and to update selectedPosition.
                bindCommonItem(holder, item, 60f)

                // For example, id "2" with coverId "ab" looks up the drawable "weapon_2_ab".
                val weaponImg = StringBuilder().append("weapon_").apply {
                    append(item.id)
                    append("_")
                    append(item.coverId)
                }.toString()

                val containerImg = context.resources.getIdentifier(
                    weaponImg,
                    "drawable",
                    context.packageName
                )

                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(if (containerImg != 0) containerImg else item.imgName)
                        .placeholder(R.mipmap.icon_default)
                        .into(holder.getView(R.id.ig_style))
                        .build()
                )
            }

            MulUpDetail.SPAN_SKATE_ITEM -> {
                holder.itemView.alpha = 0.95f
                // A skate card compares against one shared cover value, so every skate item whose
                // coverId equals it is marked selected.
                item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().surfboardCover)

                // Skate, parachute and backpack images are 90dp tall, whereas weapon images are
                // 60dp tall.
                bindCommonItem(holder, item, 90f)
                val surfboardImg = StringBuilder().append("surfboard_").apply {
                    append(item.coverId)
                }.toString()

                val containerImg = context.resources.getIdentifier(
                    surfboardImg,
                    "drawable",
                    context.packageName
                )

                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(if (containerImg != 0) containerImg else item.imgName)
                        .placeholder(R.mipmap.icon_default)
                        .into(holder.getView(R.id.ig_style))
                        .build()
                )
            }

            MulUpDetail.SPAN_PARACHUTE_ITEM -> {
                holder.itemView.alpha = 0.95f
                item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().parachuteCover)

                bindCommonItem(holder, item, 90f)
                // The prefix already ends in "0", so coverId "5" looks up "parachute_05".
                val parachuteImg = StringBuilder().append("parachute_0").append(item.coverId).toString()

                val containerImg = context.resources.getIdentifier(
                    parachuteImg,
                    "drawable",
                    context.packageName
                )

                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(if (containerImg != 0) containerImg else item.imgName)
                        .placeholder(R.mipmap.icon_default)
                        .into(holder.getView(R.id.ig_style))
                        .build()
                )
            }

            MulUpDetail.SPAN_BACKPACK_ITEM -> {
                holder.itemView.alpha = 0.95f
                // Like skate and parachute, a backpack card is selected by comparing its coverId
                // with the hex form of a single CoverConfig value.
                item.isSelected = item.coverId == Integer.toHexString(CoverConfig.instance().backpackCover)

                bindCommonItem(holder, item, 90f)
                val backpackImg = StringBuilder().append("backpack_").apply {
                    append(item.coverId)
                }.toString()

                val containerImg = context.resources.getIdentifier(
                    backpackImg,
                    "drawable",
                    context.packageName
                )

                ImageLoader.load(
                    context, ImageRequest.Builder()
                        .source(if (containerImg != 0) containerImg else item.imgName)
                        .placeholder(R.mipmap.icon_default)
                        .into(holder.getView(R.id.ig_style))
                        .build()
                )
            }
        }
    }

    /**
     * Shared binding for cards in layout_style. It sets the image height in dp, the subscript
     * label, the lock, the selection highlight and the download overlays, and it updates
     * selectedPosition when the item is selected. Callers must set isSelected first.
     */
    fun bindCommonItem(holder: BaseViewHolder, item: MulUpDetail, height: Float) {
        holder.setGone(R.id.tx_subscript, true)
        val styleImage = holder.getView<ImageView>(R.id.ig_style)
        styleImage.layoutParams.height = DeviceInfo.dp2px(styleImage.context, height)
        // Assigning the same params object back makes the view request a new layout, so the
        // changed height takes effect on an already laid-out recycled view.
        styleImage.layoutParams = styleImage.layoutParams
        holder.setVisible(R.id.tx_subscript, true)
        when (item.subscript) {
            "0" -> holder.setGone(R.id.tx_subscript, true)
            "1" -> holder.setText(R.id.tx_subscript, "New")
            "2" -> holder.setText(R.id.tx_subscript, "Hot")
            "3" -> holder.setText(R.id.tx_subscript, "Limited")
            "4" -> holder.setText(R.id.tx_subscript, "Special")
        }
        holder.setVisible(R.id.ll_lock, item.status == 0)

        // Unselected cards have their background cleared to null rather than set to a second
        // drawable, which differs from the skin cards.
        if (item.isSelected) {
            selectedPosition = holder.adapterPosition
            holder.setGone(R.id.ig_style_select, false)
            holder.setBackgroundResource(R.id.cr_style, R.drawable.rectangle_9)
        } else {
            holder.setGone(R.id.ig_style_select, true)
            holder.getView<ConstraintLayout>(R.id.cr_style).background = null
        }

        if (!BuildInfo.isDownloaded()) {
            holder.setVisible(R.id.img_need_download, true)
            holder.setVisible(R.id.fr_transparent, true)
        } else {
            holder.setGone(R.id.img_need_download, true)
            holder.setGone(R.id.fr_transparent, true)
        }
    }

    /**
     * Clears both possible image views before the holder is reused. findViewById returns null when
     * the layout lacks that id, as in the header layouts, and the safe calls then skip it.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        val skinStyleImage = holder.itemView.findViewById<ImageView>(R.id.ig_skin_style)
        val styleImage = holder.itemView.findViewById<ImageView>(R.id.ig_style)
        skinStyleImage?.apply {
            setImageDrawable(null)
            // Each view is also passed to ImageLoader.clear, so that a load still pending for the
            // old item is tied to nothing and the view starts empty for its next bind.
            ImageLoader.clear(context, this)
        }
        styleImage?.apply {
            setImageDrawable(null)
            ImageLoader.clear(context, this)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Only stores the position and redraws nothing; the next call to selectItem clears the item at
     * this index.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Does nothing when the position is already selected. Otherwise it clears the old item's flag
     * and sets the new one, notifies both ranges starting at each index, and then stores the new
     * position. convert recomputes isSelected for item ids it knows, so those flags only stay set
     * if CoverConfig agrees.
     */
    fun selectItem(position: Int) {
        if (position == selectedPosition) return
        data[selectedPosition].isSelected = false
        notifyItemRangeChanged(selectedPosition, data.size)
        data[position].isSelected = true
        notifyItemRangeChanged(position, data.size)
        selectedPosition = position
    }

    /**
     * Stores the value without notifying the adapter, so callers must trigger a rebind for skin
     * cards to change their dimming.
     */
    fun setGender(gender: Int) {
        this.gender = gender
    }

}
