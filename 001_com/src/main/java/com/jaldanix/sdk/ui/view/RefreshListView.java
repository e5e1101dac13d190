/*
 * A plain ListView subclass with no scrolling, refresh or item behaviour of its own.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of lib_fragment_general_listview (id "lib_listview").
 */
public class RefreshListView extends ListView {

    /**
     * The constructor used by XML inflation.
     */
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
