/*
 * A FrameLayout with no behaviour of its own; children stack as in any FrameLayout.
 */
package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of pay_activity_base_layout and pay_fragment_base_layout.
 */
public class ResizeLayout extends FrameLayout {

    /**
     * The constructor used when the view is inflated from XML.
     */
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
