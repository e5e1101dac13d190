/*
 * Expanded-menu state entered by a click. On entry it shows the pressed logo, cancels any pending
 * adsorb-state change, refreshes the new-message tip, and arms autoFoldRunnable to fold back after
 * 10 seconds. autoFoldRunnable switches to the active fold state, re-enables touch and folds the
 * menu. A click on the head folds at once, and a release without a click re-arms the 10-second
 * timer that a drag cancelled.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * 用户主动触发的展开状态
 */
public class ActiveUnfoldMenuState implements FloatViewCallback {
    private AbstractFloatView floatView;
    private Handler mHandler;
    private Runnable autoFoldRunnable = new Runnable() {
        @Override
        public void run() {
            floatView.setState(floatView.getActiveFoldMenuState());
            floatView.setCanTouch(true);
            floatView.fold();
        }
    };

    ActiveUnfoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.mHandler = this.floatView.getHandler();
    }

    @Override
    public void onDrag() {
        mHandler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
    }

    @Override
    public void onInit() {
        floatView.getFloatView().setBackgroundResource(
                ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
        mHandler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
        mHandler.sendMessage(mHandler.obtainMessage(AbstractFloatView.MESSAGE_ANIMATOR_MESSAGE));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_STATE_CHANGE, autoFoldRunnable), 10000L);
        // sCurrentState is static on AbstractFloatView, so this records the unfolded state for
        // every instance, not just this view.
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.UNFOLDMENU_STATE;
    }

    @Override
    public void onUp(boolean click) {
        if (click) {//点击事件
            // 点击头部返回收叠状态
            mHandler.sendMessage(mHandler.obtainMessage(AbstractFloatView.MESSAGE_ANIMATOR_MESSAGE));
            mHandler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
            floatView.fold();
        } else {
            floatView.getHandler().sendMessageDelayed(floatView.getHandler().obtainMessage(AbstractFloatView.MESSAGE_STATE_CHANGE, autoFoldRunnable), 10000L);
        }
    }
}
