package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root view of lib_activity_base_layout and lib_fragment_base. Children are placed with the usual
 * RelativeLayout attributes.
 */
public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
