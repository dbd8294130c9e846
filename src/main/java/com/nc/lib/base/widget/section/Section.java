/*
 * Models one section of a list whose rows depend on a loading state: while LOADING or FAILED it
 * shows a single placeholder row, and when LOADED it shows one row per item, or one empty row if
 * items is null. The header and footer flags each add one row to getItemCount. Subclasses set
 * layout resource ids through the fields and override the create...ViewHolder and bind... hooks,
 * which by default return a plain ViewHolder and do nothing. bindView picks the hook to call from
 * the current state.
 */
package com.nc.lib.base.widget.section;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分区，管理加载、数据、失败、头部和尾部的视图
 *
 * @param <T> 数据类型
 */

public abstract class Section<T> {

    public enum State {
        LOADING, LOADED, FAILED
    }

    /**
     * The boxed ids stay null when no layout is set, while emptyResId is a primitive and so
     * defaults to 0.
     */
    public Integer loadingResId;
    public Integer failedResId;
    public int emptyResId;
    public Integer headerResId;
    public Integer footerResId;
    public Integer itemResId;

    /**
     * Starts as LOADED, so a new section counts its data rows at once.
     */
    public State state = State.LOADED;
    public boolean visible = true;
    public boolean header = false;
    public boolean footer = false;
    public List<T> items;
    public Context context;

    public Section() {
    }

    public Section(@Nullable List<T> items) {
        // A null list becomes an empty one, giving zero data rows, whereas the no-arg constructor
        // leaves items null and gives one empty row.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /**
     * Example: 3 items give 3; null items give 1, the row that bindView sends to bindEmpty.
     */
    public int getDataCount(){
        if(items != null){
            return items.size();
        }else {
            return 1;
        }
    }

    public final Integer getFooterResId() {
        return footerResId;
    }
    public void bindFooter(ViewHolder holder) {
    }
    public ViewHolder createFooterViewHolder(View view) {
        return new ViewHolder(view);
    }

    public final Integer getFailedResId() {
        return failedResId;
    }
    public void bindFailed(ViewHolder holder) {
    }
    public ViewHolder createFailedViewHolder(View view) {
        return new ViewHolder(view);
    }

    public final Integer getLoadingResId() {
        return loadingResId;
    }
    public void bindLoading(ViewHolder holder) {
    }
    public ViewHolder createLoadingViewHolder(View view) {
        return new ViewHolder(view);
    }

    public final int getEmptyResId() {
        return emptyResId;
    }
    public ViewHolder createEmptyViewHolder(View view) {
        return new ViewHolder(view);
    }
    public void bindEmpty(ViewHolder holder, int position) {
    }

    public final Integer getHeaderResId() {
        return headerResId;
    }
    public void bindHeader(ViewHolder holder) {
    }
    public ViewHolder createHeaderViewHolder(View view) {
        return new ViewHolder(view);
    }

    public final Integer getItemResId() {
        return itemResId;
    }
    public ViewHolder createItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, T item, int position) {
    }

    /**
     * Example: LOADED with 5 items plus header and footer gives 5 + 1 + 1 = 7; FAILED with only a
     * header gives 2.
     */
    public final int getItemCount() {
        int count;
        switch (state) {
            case LOADING:
            case FAILED:
                count = 1;
                break;
            case LOADED:
                count = getDataCount();
                break;
            default:
                // Not reached while state holds one of the three enum values; a null state fails
                // earlier with a NullPointerException at the switch.
                throw new IllegalStateException("Invalid state");
        }

        count += header ? 1 : 0;
        count += footer ? 1 : 0;

        return count;
    }

    /**
     * position is used directly as an index into items, so it must lie in 0..size-1; header and
     * footer rows are not bound here.
     */
    public final void bindView(ViewHolder holder, int position) {
        switch (state) {
            case LOADING:
                bindLoading(holder);
                break;
            case LOADED:
                // Null items stands for the single empty row counted by getDataCount.
                if (items != null) {
                    bindItem(holder, items.get(position), position);
                } else {
                    bindEmpty(holder, position);
                }
                break;
            case FAILED:
                bindFailed(holder);
                break;
            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    public final State getState() {
        return state;
    }

    public final boolean isFooter() {
        return footer;
    }

    public final boolean isHeader() {
        return header;
    }

    public final boolean isVisible() {
        return visible;
    }

}
