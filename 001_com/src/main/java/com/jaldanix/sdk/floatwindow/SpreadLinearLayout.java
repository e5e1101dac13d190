/*
 * Menu row inflated from XML, whose custom flag attribute picks the button order. Flag 0 lays out
 * the account, raiders and quit buttons left to right, flag 1 reverses them, and a SeparatorView
 * sits between each pair. The padding setters change one side and keep the other three.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaldanix.sdk.Proguard;
import com.jaldanix.sdk.util.DensityUtil;

public class SpreadLinearLayout extends LinearLayout implements Proguard {

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The flag is read from the res-auto namespace. Integer.parseInt throws
        // NumberFormatException if the flag is absent or not a number. Any value other than 0 or 1
        // leaves the row empty.
        String flag = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "flag");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 50), -1);
        switch (Integer.parseInt(flag)) {
            case 0:
                addView(new AccountButton(context),layoutParams);
                addView(new SeparatorView(context));
                addView(new RaidersButton(context),layoutParams);
                addView(new SeparatorView(context));
                addView(new QuitButton(context),layoutParams);
                break;
            case 1:
                addView(new QuitButton(context),layoutParams);
                addView(new SeparatorView(context));
                addView(new RaidersButton(context),layoutParams);
                addView(new SeparatorView(context));
                addView(new AccountButton(context),layoutParams);
                break;
        }
    }
    public void setPaddingLeft(int paddingLeft) {
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}
