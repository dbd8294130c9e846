/*
 * Builds a floating picker of six skin swatches and six color swatches in one sectioned grid and
 * tracks the chosen index of each. Setup runs in onContentViewCreated: the adapter and grid are
 * made first, then the two lists are filled and added as sections, then the buttons are wired.
 * Selection callbacks from the two section objects update mSkinIndex or mColorIndex and redraw the
 * old and new cells, and the buttons pass the indices out.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nc.lib.base.R
import com.nc.lib.base.bean.AccurateBean
import com.nc.lib.base.widget.section.SectionedRVAdapter
import unnamed.ColorItem
import unnamed.SkinItem

/**
 * Floating panel with a skin grid and a color grid. Close reports the chosen indices, and cancel
 * reports -1 for both, through showSlightAction; closeBtnClickAction follows it.
 */
class AccurateView constructor(
    mContext: Context
) : BaseFloatingView(mContext), SkinItem.Callback, ColorItem.Callback {

    private lateinit var mAccurateSkinItem: SkinItem
    private lateinit var mAccurateColorItem: ColorItem
    private val skinItems = mutableListOf<AccurateBean>()
    private val colorItems = mutableListOf<AccurateBean>()
    private var sectionAdapter: SectionedRVAdapter? = null
    /**
     * Both start at 0, matching the first entry of each list, which initItems flags true.
     */
    var mSkinIndex: Int = 0
    var mColorIndex: Int = 0
    var showSlightAction: ((Int, Int) -> Unit)? = null
    var closeBtnClickAction: (() -> Unit)? = null


    /**
     * Both the old and the new position are refreshed so that each of the two cells is rebound
     * after the change; onColorSelected does the same for colors.
     */
    override fun onSkinSelected(skinTag: String, oldPosition: Int, newPosition: Int) {
        mSkinIndex = newPosition
        sectionAdapter?.notifyItemChangedInSection(skinTag, oldPosition)
        sectionAdapter?.notifyItemChangedInSection(skinTag, newPosition)
    }

    override fun onColorSelected(colorTag: String, oldPosition: Int, newPosition: Int) {
        mColorIndex = newPosition
        sectionAdapter?.notifyItemChangedInSection(colorTag, oldPosition)
        sectionAdapter?.notifyItemChangedInSection(colorTag, newPosition)
    }

    override fun createContentView(layoutInflater: LayoutInflater): View? = layoutInflater
        .inflate(R.layout.ml_accurate_layout, this, false)

    override fun onContentViewCreated(contentView: View) {
        super.onContentViewCreated(contentView)
        // Order matters: initItems ends in refreshAdapter, which adds sections through
        // sectionAdapter, and that adapter only exists once initRecyclerView has run; before that
        // the null-checked calls would add nothing.
        initRecyclerView()
        initItems()
        bindCloseBtns()
    }

    override fun show() {
        super.show()
        // Runs after super.show() because updating the layout needs the window already added; it
        // makes the panel focusable while touches outside it still reach the windows behind.
        setWindowFocusable(true)
    }

    private fun refreshAdapter() {
        // A section is added only for a non-empty list; both lists here hold six entries, so both
        // sections appear, skins first.
        if (skinItems.isNotEmpty()) {
            sectionAdapter?.addSection("mAccurateSkinItem", mAccurateSkinItem)
        }
        if (colorItems.isNotEmpty()) {
            sectionAdapter?.addSection("mAccurateColorItem", mAccurateColorItem)
        }
        sectionAdapter?.notifyDataSetChanged()
    }

    private fun bindCloseBtns() {
        findViewById<ImageView>(R.id.closeBtn)?.setOnClickListener {
            // A negative index, such as the -1 left by an earlier cancel, is reported as 0, the
            // first entry.
            if (mSkinIndex <= 0) {
                mSkinIndex = 0
            }
            if (mColorIndex <= 0) {
                mColorIndex = 0
            }
            showSlightAction?.invoke(mSkinIndex, mColorIndex)
            closeBtnClickAction?.invoke()
        }

        findViewById<Button>(R.id.cancel)?.setOnClickListener {
            mSkinIndex = -1
            mColorIndex = -1
            showSlightAction?.invoke(mSkinIndex, mColorIndex)
            closeBtnClickAction?.invoke()
        }
    }


    private fun initItems() {
        skinItems.add(AccurateBean(true, R.drawable.img_skin_00))
        skinItems.add(AccurateBean(false, R.drawable.img_skin_10))
        skinItems.add(AccurateBean(false, R.drawable.img_skin_20))
        skinItems.add(AccurateBean(false, R.drawable.img_skin_30))
        skinItems.add(AccurateBean(false, R.drawable.img_skin_40))
        skinItems.add(AccurateBean(false, R.drawable.img_skin_50))
        mAccurateSkinItem = SkinItem(skinItems)
        mAccurateSkinItem.setCallback(this)


        colorItems.add(AccurateBean(true, R.drawable.color_white))
        colorItems.add(AccurateBean(false, R.drawable.color_red))
        colorItems.add(AccurateBean(false, R.drawable.color_yellow))
        colorItems.add(AccurateBean(false, R.drawable.color_green))
        colorItems.add(AccurateBean(false, R.drawable.color_blue))
        colorItems.add(AccurateBean(false, R.drawable.color_violet))
        mAccurateColorItem = ColorItem(colorItems)
        mAccurateColorItem.setCallback(this)
        refreshAdapter()
    }

    private fun initRecyclerView() {
        sectionAdapter = SectionedRVAdapter()
        // Six spans per row: header rows take all six and every other cell takes one, so six
        // swatches fit on a row and a header gets a row of its own.
        val gridLayoutManager = GridLayoutManager(context, 6).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val sectionType = sectionAdapter?.getSectionItemViewType(position)
                    // 类型为0的条目占满一整行
                    return if (sectionType != null && sectionType == SectionedRVAdapter.HEADER) 6 else 1
                }
            }
        }

        findViewById<RecyclerView>(R.id.mRecycler)?.layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.mRecycler)?.adapter = sectionAdapter
    }


}
