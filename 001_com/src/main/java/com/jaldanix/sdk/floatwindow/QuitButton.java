/*
 * Builds the quit item of the float menu, styled from named resources like the other menu buttons.
 * A click logs the account out through the JaldaNixPlatform singleton, clears the saved account
 * through AccountSessionHelper, and then stops FloatService so the floating window closes.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.common.ResourceUtils;

public class QuitButton extends Button implements FloatMenuItem {

    public QuitButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setWidth(50);
        setHeight(20);
        setPadding(0, 0, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context, "lib_floatview_quit_selector"), 0, 0);
        setText(ResourceUtils.getStringValue(context, "FloatView_Btn_Quit"));
        setTextSize(9);
        // Uses its own text colour selector, unlike the shared one used by the account and raiders
        // buttons.
        setTextColor(context.getResources().getColorStateList(ResourceUtils.getColorId(context, "lib_floatview_quit_item_textcolor_selector")));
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
        // 退出账户
        JaldaNixPlatform.getInstance().logoutAccount(getContext());
        AccountSessionHelper.getInstance().clearAccount(getContext());

        // Stopping the service comes last, after both logout calls have returned.
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
