/*
 * A LinearLayout row that is Checkable by delegating to the CheckedTextView it finds at
 * ResourceIds.checkedText once inflation finishes. Before onFinishInflate, or if that child is
 * missing, isChecked returns false and setChecked and toggle do nothing.
 */
package com.jalvilix.gstompercommon.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import unnamed.ResourceIds;

public class FileBrowserLinearLayout extends LinearLayout implements Checkable {
    public CheckedTextView checkedLabel;

    public FileBrowserLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileBrowserLinearLayout(Context context, AttributeSet attrs, int param) {
        super(context, attrs, param);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The lookup runs after super.onFinishInflate so the children already exist; the result
        // may be null, which the other methods check.
        checkedLabel = (CheckedTextView)findViewById(ResourceIds.checkedText);
    }

    @Override
    public boolean isChecked() {
        return checkedLabel != null && checkedLabel.isChecked();
    }

    @Override
    public void setChecked(boolean arg0) {
        if (checkedLabel != null) {
            checkedLabel.setChecked(arg0);
        }
    }

    @Override
    public void toggle() {
        if (checkedLabel != null) {
            checkedLabel.toggle();
        }
    }
}
