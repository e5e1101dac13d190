package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress indicator in the title bar (id "lib_refresh" in lib_top_layout).
 */
public class ViewProgress extends ProgressBar {

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
