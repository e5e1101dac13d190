/*
 * Builds its whole content in the constructor: one centred, padded TextView per item, stacked in a
 * vertical LinearLayout. Each click reads the listener field when it happens, so the listener can
 * be set at any time before a tap. With no listener, a tap only closes the dialog.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanix.sdk.util.DensityUtil;

/**
 * Dialog listing the given items one under another. Tapping an item closes the dialog and then
 * reports the item's position to the listener.
 */
public class SelectDialog extends Dialog {

    private LibOnItemSelectedListener mListener;

    public SelectDialog(Context context, String[] items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(context, 16);
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so that each click handler keeps its own index. An empty
            // array gives a dialog with no rows.
            final int position = i;
            TextView itemView = new TextView(context);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog is already closing when the listener runs.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemSelected(position);
                    }
                }
            });
            layout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }

    public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * position is the index into the items array given to the constructor.
     */
    public interface LibOnItemSelectedListener {
        void onItemSelected(int position);
    }
}
