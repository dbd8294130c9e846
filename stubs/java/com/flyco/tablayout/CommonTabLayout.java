// Stand-in for FlycoTabLayout's CommonTabLayout: a row of icon tabs; the current tab shows its selected icon and
// a tap selects the tab and tells the listener.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> data) {
        // An empty list just leaves the row without tabs, whereas FlycoTabLayout's setTabData
        // throws IllegalStateException on a null or empty list.
        tabs.clear();
        tabs.addAll(data);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            // Each tab is only an icon, with the title kept as its content description.
            // FlycoTabLayout also shows the title as text.
            ImageView tab = new ImageView(getContext());
            tab.setContentDescription(tabs.get(i).getTabTitle());
            tab.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateIcons();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateIcons();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateIcons() {
        for (int i = 0; i < getChildCount(); i++) {
            CustomTabEntity tab = tabs.get(i);
            ((ImageView) getChildAt(i)).setImageResource(i == currentTab ? tab.getTabSelectedIcon() : tab.getTabUnselectedIcon());
        }
    }
}
