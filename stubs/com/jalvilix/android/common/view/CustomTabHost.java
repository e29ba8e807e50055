// Stand-in for the maker's shared Android library (not in this tree, not served): a TabHost
// whose tabs are added by content view id, tag and label, and which tells an adapter of tab
// changes. It keeps its tabs itself: a tab's button goes into its own tab strip (its
// android.R.id.tabs child), a tap on it shows that tab's content view and hides the others.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomTabHost extends TabHost {

    /** Told the tag of each tab that becomes current. */
    public abstract static class OnTabChangedAdapter {
        public abstract void onTabChanged(String tag);
    }

    private final List<String> tags = new ArrayList<>();
    private final List<View> contents = new ArrayList<>();
    private OnTabChangedAdapter adapter;
    private int current = -1;

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangedAdapter(final OnTabChangedAdapter adapter) {
        this.adapter = adapter;
    }

    /** The tab strip: this host's android.R.id.tabs child. */
    @Override
    public TabWidget getTabWidget() {
        return (TabWidget) findViewById(android.R.id.tabs);
    }

    /**
     * Adds a tab showing the view contentId, under tag, with label on its button. The first tab
     * added becomes the current one.
     */
    public void addTab(int contentId, String tag, String label) {
        final int index = tags.size();
        View content = findViewById(contentId);
        content.setVisibility(View.GONE);
        tags.add(tag);
        contents.add(content);
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setPadding(8, 12, 8, 12);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xff3a6ea5));
        states.addState(new int[0], new ColorDrawable(0xff333333));
        button.setBackground(states);
        button.setTextColor(0xffffffff);
        getTabWidget().addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTabHostTab(index);
            }
        });
        if (current == -1) {
            setCurrentTabHostTab(0);
        }
    }

    /** Takes the tabs away; their content views stay for the tabs added again. */
    public void clearTabs() {
        getTabWidget().removeAllViews();
        tags.clear();
        contents.clear();
        current = -1;
    }

    /** Shows the content of the tab at index, hides the others, and tells the adapter. */
    public void setCurrentTabHostTab(int index) {
        if (index < 0 || index >= tags.size() || index == current) {
            return;
        }
        current = index;
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        getTabWidget().setCurrentTab(index);
        if (adapter != null) {
            adapter.onTabChanged(tags.get(index));
        }
    }

    public void setCurrentTabHostTabByTag(String tag) {
        setCurrentTabHostTab(tags.indexOf(tag));
    }

    /** Hides the tab at index (its content stays). */
    public void hideTab(int index) {
        getTabWidget().getChildTabViewAt(index).setVisibility(View.GONE);
    }

    public void addContentTab(int contentId, String tag, String label) {
        addTab(contentId, tag, label);
    }

    public void resetTabs() {
        clearTabs();
    }
}
