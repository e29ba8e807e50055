// Stand-in for the maker's shared Android library (not in this tree, not served): a TabHost
// whose tabs are added by content view id, tag and label, and which tells an adapter of tab
// changes.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class CustomTabHost extends TabHost {

    /** Told the tag of each tab that becomes current. */
    public abstract static class OnTabChangedAdapter {
        public abstract void onTabChanged(String tag);
    }

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangedAdapter(final OnTabChangedAdapter adapter) {
        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                adapter.onTabChanged(tag);
            }
        });
    }

    /** Adds a tab showing the view contentId, under tag, with label on its button. */
    public void addTab(int contentId, String tag, String label) {
        if (getTabWidget() == null) {
            setup();
        }
        addTab(newTabSpec(tag).setIndicator(label).setContent(contentId));
    }

    public void clearTabs() {
        if (getTabWidget() == null) {
            setup();
        }
        clearAllTabs();
    }

    public void setCurrentTabHostTab(int index) {
        setCurrentTab(index);
    }

    public void setCurrentTabHostTabByTag(String tag) {
        setCurrentTabByTag(tag);
    }

    /** Hides the tab at index (its content stays). */
    public void hideTab(int index) {
        getTabWidget().getChildTabViewAt(index).setVisibility(android.view.View.GONE);
    }

    public void addContentTab(int contentId, String tag, String label) {
        addTab(contentId, tag, label);
    }

    public void resetTabs() {
        clearTabs();
    }
}
