/*
 * Builds the menu item that opens the content page whose address is held in FloatView.URL_CONTENT.
 * A click asks ActivityContainer for an intent that shows that URL, starts it and stops
 * FloatService; with no URL it only shows a toast.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.util.ToastUtils;

public class RaidersButton extends Button implements FloatMenuItem {

    public RaidersButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setWidth(50);
        setHeight(20);
        setPadding(0, 0, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context, "lib_floatview_data_selector"), 0, 0);
        setText(ResourceUtils.getStringValue(context, "FloatView_Btn_Raiders"));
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
        // 打开游戏资料URL，用户查看游戏资料
        String url = FloatView.URL_CONTENT;
        // TextUtils.isEmpty is true for null and for a zero-length string; both take the toast
        // branch and leave the floating window running.
        if (!TextUtils.isEmpty(url)) {
            getContext().startActivity(ActivityContainer.createUrlIntent(getContext(), url));
            // The service is stopped only on this path, after the page activity has been
            // requested.
            getContext().stopService(new Intent(getContext(), FloatService.class));
        } else {
            ToastUtils.showToast(getContext(), "游戏资料URL错误：Url = null or \" \"");
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
