/*
 * Folded-menu state entered by user action. On entry it shows the pressed logo and sends a
 * STATE_CHANGE message carrying inactiveRunnable, which hands the view to the inactive state after
 * 2 seconds unless a touch intervenes. A drag cancels pending snap and state-change messages. A
 * release either opens the menu on a click, or schedules the snap after 100 ms and the same
 * 2-second timeout.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * 主动触发的收叠状态
 */
public class ActiveFoldMenuState implements FloatViewCallback {
    private AbstractFloatView floatView;
    private Handler mHandler;
    private Runnable inactiveRunnable = new Runnable() {
        @Override
        public void run() {
            floatView.setState(floatView.getInactiveState());
        }
    };

    ActiveFoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.mHandler = this.floatView.getHandler();
    }

    @Override
    public void onDrag() {
        // Dismiss is sent before the removals, so an expanded group collapses and no queued snap
        // or state change fires during the drag.
        mHandler.sendEmptyMessage(AbstractFloatView.MESSAGE_DISMISS_MESSAGE);
        mHandler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
        mHandler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
    }

    @Override
    public void onInit() {
        if (floatView.getFloatView() != null) {
            floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
            mHandler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_STATE_CHANGE, inactiveRunnable), 2000L);
        }
    }

    @Override
    public void onUp(boolean click) {
        if (click) { // 点击事件，进入展开状态
            mHandler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
            mHandler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
            floatView.setState(floatView.getActiveUnfoldMenuState());
            floatView.setCanTouch(false);
            floatView.spread();
        } else { // 非点击事件，维持收叠状态
            floatView.getHandler().sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_ADSORB), 100L);
            floatView.getHandler().sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_STATE_CHANGE, inactiveRunnable), 2000L);
            // Clicks stay off until something sets them back, such as the end of the edge slide in
            // FloatView or AdsorbState.onInit.
            floatView.setCanClick(false);
        }
    }
}
