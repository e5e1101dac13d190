/*
 * A 2 px wide, full-height divider drawn from a dotted-line drawable and placed between menu
 * buttons. It reports itself as a separator and ignores state changes.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldanix.sdk.common.ResourceUtils;

public class SeparatorView extends View implements FloatMenuItem {
    public SeparatorView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // The 2 px width is raw pixels, not dp, so the divider is equally thin on every density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 4;
        layoutParams.bottomMargin = 0;
        setLayoutParams(layoutParams);
        setBackgroundResource(ResourceUtils.getDrawableId(context, "lib_seperate_line_port_dot"));
        setVisibility(VISIBLE);
    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public boolean isSeparator() {
        return true;
    }
}
