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

    /** Takes the tabs away; their content views stay for the tabs added again. */
    public void clearTabs() {
        if (getTabWidget() == null) {
            setup();
        }
        android.widget.FrameLayout content = getTabContentView();
        android.view.View[] panels = new android.view.View[content.getChildCount()];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = content.getChildAt(i);
        }
        clearAllTabs();
        for (android.view.View panel : panels) {
            content.addView(panel);
        }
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
