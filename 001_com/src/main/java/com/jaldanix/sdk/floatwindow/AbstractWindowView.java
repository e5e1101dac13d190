/*
 * Base for a view shown as its own overlay window. Subclasses set rootView, windowManager and
 * layoutParams. showFloatView adds the root to the window manager, updatePosition moves it through
 * the params' x and y, and removeView detaches it. By default isExpanded and collapse describe a
 * view that never expands.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

abstract class AbstractWindowView {

    protected Context mContext;

    protected ViewGroup rootView;//窗口根布局

    protected WindowManager.LayoutParams layoutParams;//布局参数

    protected WindowManager windowManager;

    protected void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (rootView != null)
            windowManager.updateViewLayout(rootView, layoutParams);
    }

    // 设置布局参数
    protected void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    protected WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isExpanded() {
        return false;
    }

    public void collapse() {

    }

    /**
     * Only a root still attached to a window is removed. Nulling it afterwards makes later
     * updatePosition calls skip the window manager, and a repeated call does nothing.
     */
    protected void removeView() {
        if (rootView != null && rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
            rootView = null;
        }
    }

    protected void showFloatView() {
        windowManager.addView(rootView, layoutParams);
    }
}
