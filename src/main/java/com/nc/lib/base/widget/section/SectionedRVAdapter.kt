/*
 * Maps flat RecyclerView positions onto the sections. locate walks the visible sections, adding up
 * their itemCount, to find the section and row a position falls in, and typeInSection decides what
 * kind of row it is. getItemViewType folds the section's index into the view type, so
 * onCreateViewHolder recovers the section from the type alone, without a position.
 * onBindViewHolder then hands header, footer and all other rows back to the section. Counts are
 * recomputed on every query, so changes to a section's visibility, state or size need a notify
 * call.
 */
package com.nc.lib.base.widget.section

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows tagged Sections one after another, in the order they were added; a section that is not
 * visible takes no rows. Each section has six view types of its own, so the view type of a row is
 * sectionIndex * 6 + the type inside the section (see getSectionItemViewType).
 */
class SectionedRVAdapter : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val HEADER = 0
        const val FOOTER = 1
        const val ITEM = 2
        const val LOADING = 3
        const val FAILED = 4
        const val EMPTY = 5
        private const val TYPES_PER_SECTION = 6
    }

    /**
     * LinkedHashMap keeps insertion order, which is both the display order and the index encoded
     * in view types; replacing a tag keeps its old slot.
     */
    private val sections = LinkedHashMap<String, Section<*>>()

    /** Adding a section under a tag already used replaces that section in its place. */
    fun addSection(tag: String, section: Section<*>) {
        sections[tag] = section
    }

    /**
     * Hidden sections add nothing, and a section's itemCount is taken as all of its rows, header
     * and footer included, as locate also counts them.
     */
    override fun getItemCount() = sections.values.filter { it.isVisible }.sumOf { it.itemCount }

    /** Runs block with the section holding the adapter position, its index and the row inside it. */
    private fun <R> locate(position: Int, block: (Section<*>, Int, Int) -> R): R {
        // Example: visible sections of 3 and 4 rows. Position 5 is past the first (5 >= 3), so
        // start becomes 3 and the second section gets row 2. Hidden sections are skipped but keep
        // their index, so the index matches sections.values order.
        var start = 0
        sections.values.forEachIndexed { index, section ->
            if (!section.isVisible) return@forEachIndexed
            if (position < start + section.itemCount) return block(section, index, position - start)
            start += section.itemCount
        }
        // Reached only for a position at or beyond getItemCount.
        throw IndexOutOfBoundsException("No section row at $position")
    }

    /**
     * Header and footer rows win over the section state. Every other row becomes a loading, failed
     * or empty placeholder while the state says so or items is null, otherwise a data row.
     * Example: a loading section with a header gives HEADER for row 0 and LOADING for row 1.
     */
    private fun typeInSection(section: Section<*>, row: Int) = when {
        section.isHeader && row == 0 -> HEADER
        section.isFooter && row == section.itemCount - 1 -> FOOTER
        section.state == Section.State.LOADING -> LOADING
        section.state == Section.State.FAILED -> FAILED
        section.items == null -> EMPTY
        else -> ITEM
    }

    /**
     * Example: row 0 of a header section at index 2 gives 2 * 6 + 0 = 12. onCreateViewHolder
     * splits 12 back into section 2, type HEADER.
     */
    override fun getItemViewType(position: Int) =
        locate(position) { section, index, row -> index * TYPES_PER_SECTION + typeInSection(section, row) }

    /** The type of the row inside its section: 0 header, 1 footer, 2 item, 3 loading, 4 failed, 5 empty. */
    fun getSectionItemViewType(position: Int) = getItemViewType(position) % TYPES_PER_SECTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // elementAt counts hidden sections too, matching the index that locate passes on.
        val section = sections.values.elementAt(viewType / TYPES_PER_SECTION)
        val inflate = { resId: Int -> LayoutInflater.from(parent.context).inflate(resId, parent, false) }
        return when (viewType % TYPES_PER_SECTION) {
            HEADER -> section.createHeaderViewHolder(inflate(section.headerResId))
            FOOTER -> section.createFooterViewHolder(inflate(section.footerResId))
            LOADING -> section.createLoadingViewHolder(inflate(section.loadingResId))
            FAILED -> section.createFailedViewHolder(inflate(section.failedResId))
            EMPTY -> section.createEmptyViewHolder(inflate(section.emptyResId))
            else -> section.createItemViewHolder(inflate(section.itemResId))
        }
    }

    /**
     * Loading, failed, empty and data rows all go to bindView; only the row index is shifted past
     * the header.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = locate(position) { section, _, row ->
        when (typeInSection(section, row)) {
            HEADER -> section.bindHeader(holder)
            FOOTER -> section.bindFooter(holder)
            // Section.bindView counts from the first data row, after the header.
            else -> section.bindView(holder, if (section.isHeader) row - 1 else row)
        }
    }

    /** Redraws the data row at position of the section tagged tag (the header is not counted). */
    fun notifyItemChangedInSection(tag: String, position: Int) {
        var start = 0
        for ((key, section) in sections) {
            if (key == tag) {
                // Only visible sections before the tag move the start. Example: a visible 5-row
                // section comes first, then the tagged section with a header; its data row 2 is
                // position 5 + 2 + 1 = 8. An unknown tag notifies nothing.
                notifyItemChanged(start + position + if (section.isHeader) 1 else 0)
                return
            }
            if (section.isVisible) start += section.itemCount
        }
    }
}
