package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * 用户主动触发的展开状态
 */
public class ActiveUnfoldMenuState implements FloatViewCallback {
    private AbstractFloatView floatView;
    private Handler mHandler;
    /**
     * Auto-fold after 10 s: returns to the fold state and turns touch back on.
     */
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
        mHandler.removeMessages(0);
    }

    @Override
    public void onInit() {
        floatView.getFloatView().setBackgroundResource(
                ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
        mHandler.removeMessages(5);
        // Refreshes the new-message tip, then arms the 10 s auto-fold.
        mHandler.sendMessage(mHandler.obtainMessage(3));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, autoFoldRunnable), 10000L);
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.UNFOLDMENU_STATE;
    }

    @Override
    public void onUp(boolean click) {
        if (click) {//点击事件
            // 点击头部返回收叠状态
            mHandler.sendMessage(mHandler.obtainMessage(3));
            // A click on the head folds at once and cancels the auto-fold timer.
            mHandler.removeMessages(0);
            floatView.fold();
        } else {
            // A release that was not a click queues another 10 s auto-fold.
            floatView.getHandler().sendMessageDelayed(floatView.getHandler().obtainMessage(0, autoFoldRunnable), 10000L);
        }
    }
}
