/*
 * Floating panel that lists outfit groups and their style items, loaded by type code and gender,
 * and reports clicks through callback properties. onContentViewCreated must run first, because it
 * builds both adapters that reset, loadStyles and changeType use. changeType drives each load: it
 * stores the type, resets state and fetches a ClothesBean from BuildInfo. It then fills the group
 * list (types 100 and 101, then loadStyles for group 0) or fills the grid straight from the first
 * group (102 to 104). Items whose id is in the stored lock set get status 1; a status-0 click
 * records its position, and saveLock adds that row to the set.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nc.lib.base.R
import com.nc.lib.base.bean.ClothesBean
import com.nc.lib.base.bean.LockBean
import com.nc.lib.base.bean.MulUpDetail
import com.nc.lib.base.widget.adapter.StyleAdapter
import com.nc.lib.base.widget.adapter.TypeAdapter
import java.lang.reflect.Type
import java.util.ArrayList
import unnamed.BuildInfo
import unnamed.ClothesManager
import unnamed.DeviceInfo
import com.google.gson.Gson
import unnamed.ToastUtil

open class BaseSettingView(context: Context) : BaseFloatingView(context) {

    /**
     * Both adapters are lateinit and created only in setupRecyclerViews, so calling reset,
     * changeType or loadStyles before onContentViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var typeAdapter: TypeAdapter
    private lateinit var styleAdapter: StyleAdapter
    private var clothesBean: ClothesBean? = null

    /**
     * Index into detailList of the last recorded click; saveLock reads it, and reset sets it back
     * to 0.
     */
    private var selectedPosition = 0
    /**
     * dataList holds the groups shown by typeAdapter, and detailList holds the grid rows, headers
     * included; both are cleared and refilled in place here, each time followed by a notify call.
     */
    private val dataList = mutableListOf<ClothesBean.Data>()
    private val detailList = mutableListOf<MulUpDetail>()

    /**
     * Read from BuildInfo on each reset and saveLock; an item whose id matches any entry gets
     * status 1 when the grid is built.
     */
    private var lockedBeans : MutableSet<LockBean> = mutableSetOf()


    override fun onContentViewCreated(contentView: View) {
        setupRecyclerViews()
        setItemClickListeners()
    }

    override fun show() {
        super.show()
        setWindowFocusable(true)
    }

    fun reset() {
        dataList.clear()
        detailList.clear()
         selectedPosition = 0

        // The style grid is not notified here; changeType notifies it after refilling detailList
        // in each type branch.
        typeAdapter.selectedPosition = 0
        typeAdapter.displayMode = type
        typeAdapter.notifyDataSetChanged()
        styleAdapter.selectedPosition = 0
        lockedBeans = BuildInfo.getLockSet()
    }

    /**
     * Type code of the loaded content: 100 and 101 show the group list plus the grid, while 102 to
     * 104 show only the grid; the span lookup reads it too.
     */
    private var type = 1
    /**
     * Gender 0 maps to 1 in skinClickAction and to switchGender(false); any other value maps to 2
     * and switchGender(true).
     */
    open var mGender = 0
    var closeBtnClickAction: (() -> Unit)? = null
    /**
     * Receives the clicked row, the current type and the mapped gender, 1 or 2.
     */
    var skinClickAction: ((MulUpDetail, type: Int, gender: Int) -> Unit)? = null
    var clearClickAction: ((Int) -> Unit)? = null
    var shareClickAction: (() -> Unit)? = null

    private fun setItemClickListeners() {

        // Selecting a group rebuilds the grid from that group's clothing list.
        typeAdapter.setOnItemClickListener { _, _, position ->
            loadStyles(position)
        }

        // Checks run in order: for type 101 an item whose gender is neither mGender nor 1 is
        // refused with a toast; a status-0 item only records its position and calls
        // shareClickAction; any other item is applied. For example, with mGender 0 an item of
        // gender 2 in type 101 shows the toast and nothing else happens.
        styleAdapter.setOnItemClickListener { _, _, position ->

            if (detailList[position].gender != mGender && detailList[position].gender != 1 && type==101) {
                ToastUtil.show(context,if(mGender==2) "Only for male character" else "Only for female character",Toast.LENGTH_SHORT)
                return@setOnItemClickListener
            }

            if (detailList[position].status == 0) {
                // saveLock reads this position to pick the row it adds to the lock set.
                selectedPosition = position
                shareClickAction?.invoke()
                return@setOnItemClickListener
            }

            if (mGender == 0) {
                skinClickAction?.invoke(detailList[position], type, 1)
                ClothesManager.getInstance().switchGender(false)
            } else {
                skinClickAction?.invoke(detailList[position], type, 2)
                ClothesManager.getInstance().switchGender(true)
            }
            // Type 101 only refreshes the group list; the other types re-enter their
            // ClothesManager mode after the gender switch.
            when (type) {
                100 -> {
                    ClothesManager.getInstance().enterType100()
                }

                101 -> {
                    typeAdapter.notifyDataSetChanged()
                }

                102 -> {
                    ClothesManager.getInstance().enterType102()
                }

                103 -> {
                    ClothesManager.getInstance().enterType103()
                }

                104 -> {
                    ClothesManager.getInstance().enterType104()
                }
            }

            // The adapter highlight moves only for applied items; refused and status-0 clicks
            // leave it where it was.
            selectedPosition = position
            styleAdapter.selectItem(position)
        }
    }

    private fun setupRecyclerViews() {

        // The ?.apply skips setup when the view is absent, which leaves the matching adapter
        // uninitialized.
        findViewById<RecyclerView>(R.id.mTypeRy)?.apply {
            setHasFixedSize(true)
            layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL)
            typeAdapter = TypeAdapter(dataList)
            adapter = typeAdapter
        }

        findViewById<RecyclerView>(R.id.mStyleRy)?.apply {
            setHasFixedSize(true)


            // Six spans let a row split into halves (3 spans each) or thirds (2 spans each).
            val gridLayoutManager = GridLayoutManager(context, 6)


            // Header items take the whole row; other items take half or a third of it depending on the type.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Evaluated during layout, so it uses whatever type and detailList hold at that
                // moment; with type 101 a header takes 6 spans and each item 3, two per row.
                override fun getSpanSize(position: Int): Int {
                    val itemType = detailList[position].itemTypez
                    return when {
                        itemType == MulUpDetail.COMMON_HEADER || detailList[position].itemTypez == MulUpDetail.COMMON_OTHER_HEADER -> 6
                        this@BaseSettingView.type < 102 -> 3
                        else -> 2
                    }
                }
            }

            layoutManager = gridLayoutManager
            styleAdapter = StyleAdapter(detailList)
            adapter = styleAdapter
            val space = DeviceInfo.dp2px(context, 7f)
            addItemDecoration(ItemSpacingDecoration(space))
        }
    }

    /**
     * Used for types 102 to 104, whose items come straight from the first group, so no group list
     * is needed.
     */
    fun showStyleList() {
        findViewById<RecyclerView>(R.id.mTypeRy).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.GONE
        findViewById<RecyclerView>(R.id.mStyleRy).visibility = View.VISIBLE
    }

    /**
     * Used for types 100 and 101, where both lists show and the error layout hides.
     */
    fun showTypeList() {
        findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.GONE
        findViewById<RecyclerView>(R.id.mStyleRy).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.mTypeRy).visibility = View.VISIBLE
    }


    /**
     * Rebuilds detailList from the group at position: an optional COMMON_HEADER row from
     * clothesBean.cart, then one row per clothing item, SPAN_CLOTHES_ITEM with the item's gender
     * for type 101 and SPAN_WEAPON_ITEM with gender 0 otherwise.
     */
    private fun loadStyles( position: Int) {

        findViewById<RecyclerView>(R.id.mStyleRy).apply {
            // Scrolls back to the top before the rows are replaced, so the new list starts at its
            // first row.
            layoutManager?.scrollToPosition(0)
        }

        detailList.clear()

        // With no groups loaded the grid stays empty and position is never read.
        if (dataList.size == 0) {
            return
        }
        clothesBean?.cart?.let {
            detailList.add(
                MulUpDetail(
                    MulUpDetail.COMMON_HEADER, "", "", it.content, "", 0, it.img, "", 0, it.link, null, false
                )
            )
        }
        if (type == 101) {
            dataList[position].clothingList.forEach {

                // Items already in the saved lock set are shown as unlocked.
                if (lockedBeans.isNotEmpty()) {
                    val matchingLocks = lockedBeans.filter { lock ->
                        lock.id == it.id

                    }
                    // status is written on the clothing item itself, so it stays 1 in clothesBean
                    // for later rebuilds; several matching locks just set the same value.
                    matchingLocks.forEach { _ ->
                        it.status = 1
                    }
                }


                detailList.add(
                    MulUpDetail(
                        MulUpDetail.SPAN_CLOTHES_ITEM, it.fid, it.id, "", "", it.gender, it.img, it.subscript, it.status, "", it.singleProducts, false
                    )
                )
            }
        } else {
            dataList[position].clothingList.forEach {

                if (lockedBeans.isNotEmpty()) {
                    val matchingLocks = lockedBeans.filter { lock ->
                        lock.id == it.id

                    }
                    matchingLocks.forEach { _ ->
                        it.status = 1
                    }
                }

                detailList.add(
                    MulUpDetail(
                        MulUpDetail.SPAN_WEAPON_ITEM, it.fid, it.id, "", "", 0, it.img, it.subscript, it.status, "", it.singleProducts, false
                    )
                )
            }
        }



        // The grid highlight returns to the first row and the adapter gets the current gender
        // before redrawing; updateSelection then marks the chosen group.
        styleAdapter.selectedPosition = 0
        styleAdapter.gender = mGender
        styleAdapter.notifyDataSetChanged()
        typeAdapter.updateSelection(position)
    }

    open fun changeType(type: Int) {
        // type must be set before reset(), because reset copies it into typeAdapter.displayMode.
        this.type = type
        reset()
        // The error layout stays the only visible part if BuildInfo returns no ClothesBean or the
        // type is outside 100 to 104, since then no branch below runs.
        findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.mTypeRy).visibility = View.GONE
        findViewById<RecyclerView>(R.id.mStyleRy).visibility = View.GONE
        clothesBean = BuildInfo.getClothes(type,mGender)

        clothesBean?.let {
            when (this.type) {
                100 -> {
                    ClothesManager.getInstance().enterType100()
                    showTypeList()
                    // Groups go into dataList, then loadStyles(0) fills the grid from the first
                    // one.
                    dataList.addAll(it.Clothing)
                    typeAdapter.notifyDataSetChanged()
                    loadStyles( 0)
                }

                101 -> {
                    showTypeList()
                    if (mGender == 0) {
                        ClothesManager.getInstance().switchGender(false)
                    } else {
                        ClothesManager.getInstance().switchGender(true)
                    }
                    dataList.addAll(it.Clothing)
                    typeAdapter.notifyDataSetChanged()
                    loadStyles( 0)
                }

                102 -> {
                    ClothesManager.getInstance().enterType102()
                    showStyleList()
                    // Types 102 to 104 add a COMMON_OTHER_HEADER row with fid "1" from cart, then
                    // the rows of the first group; Clothing must hold at least one group or the
                    // index throws.
                    it.cart?.let {
                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.COMMON_OTHER_HEADER, "1", "", it.content, "", 0, it.img, "", 0, it.link, null, false
                            )
                        )
                    }
                    it.Clothing[0].clothingList.forEach {

                        if (lockedBeans.isNotEmpty()) {
                            val matchingLocks = lockedBeans.filter { lock ->
                                lock.id == it.id

                            }
                            matchingLocks.forEach { _ ->
                                it.status = 1
                            }
                        }
                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.SPAN_PARACHUTE_ITEM, it.fid, it.id, "", "", 0, it.img, it.subscript, it.status, "", it.singleProducts, false
                            )
                        )
                    }
                    styleAdapter.notifyDataSetChanged()
                }

                103 -> {
                    ClothesManager.getInstance().enterType103()
                    showStyleList()
                    it.cart?.let {
                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.COMMON_OTHER_HEADER, "1", "", it.content, "", 0, it.img, "", 0, it.link, null, false
                            )
                        )
                    }
                    it.Clothing[0].clothingList.forEach {

                        if (lockedBeans.isNotEmpty()) {
                            val matchingLocks = lockedBeans.filter { lock ->
                                lock.id == it.id

                            }
                            matchingLocks.forEach { _ ->
                                it.status = 1
                            }
                        }

                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.SPAN_SKATE_ITEM, it.fid, it.id, "", "", 0, it.img, it.subscript, it.status, "", it.singleProducts, false
                            )
                        )
                    }

                    styleAdapter.notifyDataSetChanged()
                }

                104 -> {
                    ClothesManager.getInstance().enterType104()
                    showStyleList()
                    it.cart?.let {
                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.COMMON_OTHER_HEADER, "1", "", it.content, "", 0, it.img, "", 0, it.link, null, false
                            )
                        )
                    }
                    it.Clothing[0].clothingList.forEach {

                        if (lockedBeans.isNotEmpty()) {
                            val matchingLocks = lockedBeans.filter { lock ->
                                lock.id == it.id

                            }
                            matchingLocks.forEach { _ ->
                                it.status = 1
                            }
                        }

                        detailList.add(
                            MulUpDetail(
                                MulUpDetail.SPAN_BACKPACK_ITEM, it.fid, it.id, "", "", 0, it.img, it.subscript, it.status, "", it.singleProducts, false
                            )
                        )
                    }

                    styleAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Adds the selected item to the saved lock set and stores it as JSON.
    open fun saveLock(){

        // The set is read again from storage rather than reusing the in-memory copy, so the new
        // lock is added to what was last saved.
        lockedBeans = BuildInfo.getLockSet()

        // selectedPosition comes from the last status-0 click; that row's coverId is stored as a
        // new LockBean.
        lockedBeans.add(LockBean(detailList[selectedPosition].coverId))

        // The raw ArrayList class is the declared type passed to Gson, so the set is written as a
        // JSON array.
        val listType: Type = ArrayList<LockBean>().javaClass
        val json = Gson().toJson(lockedBeans, listType)
        // Rows already shown keep their status until loadStyles or changeType rebuilds the grid.
        BuildInfo.saveLockSet(json)
    }
}
