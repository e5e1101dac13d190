/*
 * Builds one float-menu button whose icon, label and colours come from named resources through
 * ResourceUtils. A click runs performAction, which opens the account home through the
 * JaldaNixPlatform singleton and then stops FloatService to close the floating window.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.common.ResourceUtils;

public class AccountButton extends Button implements FloatMenuItem {

    public AccountButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // setWidth and setHeight take pixels, while setTextSize below takes scaled pixels, so
        // these two sizes do not follow screen density.
        setWidth(50);
        setHeight(20);
        setPadding(0, 0, 0, 0);

        setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context, "lib_floatview_user_selector"), 0, 0);
        setText(ResourceUtils.getStringValue(context, "FloatView_Btn_Account"));
        setTextSize(9);
        setTextColor(context.getResources().getColorStateList(ResourceUtils.getColorId(context, "lib_floatview_textcolor_selector")));
        setBackgroundColor(ResourceUtils.getColorValue(context, "lib_light_black"));
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performAction();
            }
        });
    }

    @Override
    public void performAction() {
        // 执行启动账户中心功能
        JaldaNixPlatform.getInstance().startAccountHome(getContext());
        // Runs after the account home is requested, so the floating window goes away once the
        // account screen has been asked for.
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
