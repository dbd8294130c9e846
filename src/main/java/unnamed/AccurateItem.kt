/*
 * A Section subclass that turns on a header row and picks its layouts in init, before the adapter
 * asks for view types. Selection lives in the beans' isSelected flags, which the click handler
 * changes directly. A subclass's onSelected receives the old and new positions, and the flags are
 * already updated when it runs.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nc.lib.base.R
import com.nc.lib.base.bean.AccurateBean
import com.nc.lib.base.widget.section.Section
import com.nc.lib.base.widget.section.ViewHolder

/**
 * A section of the crosshair panel: a title row, then one cell per AccurateBean with its image and
 * a mark on the selected one. A tap moves the selection there and reports the old and new item
 * positions under this section's tag (the tag AccurateView adds it under).
 */
abstract class AccurateItem(items: List<AccurateBean>, private val tag: String, private val title: String) :
    Section<AccurateBean>(items) {
    init {
        header = true
        headerResId = R.layout.item_section_header
        itemResId = R.layout.item_section_image
    }

    protected abstract fun onSelected(tag: String, oldPosition: Int, newPosition: Int)

    override fun bindHeader(holder: ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tx_header).text = title
    }

    override fun bindItem(holder: ViewHolder, item: AccurateBean, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.image).setImageResource(item.cover)
        holder.itemView.findViewById<View>(R.id.ig_select).visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.findViewById<View>(R.id.cl_section).setOnClickListener {
            // The listener reads items at tap time, not bind time. Example: cell 1 is selected and
            // cell 3 is tapped, so old is 1, cell 1 is cleared, cell 3 is set and onSelected(tag,
            // 1, 3) runs. With nothing selected, old is -1 and is passed on as -1. A tap on the
            // selected cell does nothing.
            val old = items.indexOfFirst { it.isSelected }
            if (old == position) return@setOnClickListener
            if (old >= 0) items[old].isSelected = false
            item.isSelected = true
            onSelected(tag, old, position)
        }
    }
}
