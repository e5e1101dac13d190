package com.jaldanix.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtil {

    /**
     * Builds, but does not show, a loading dialog: a spinner, the message and a "取消" button that
     * calls onStop. Back and outside touches do not close it, so the button is the only way out;
     * onStop is expected to dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, String message, View.OnClickListener onStop) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(padding, 0, padding, 0);
        layout.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView stopView = new TextView(context);
        stopView.setText("取消");
        stopView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        stopView.setOnClickListener(onStop);
        layout.addView(stopView);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
