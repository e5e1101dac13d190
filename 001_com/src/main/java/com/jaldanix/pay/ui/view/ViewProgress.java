package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress indicator in the pay title bar (id "refresh" in pay_top_layout).
 */
public class ViewProgress extends ProgressBar {

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
