/*
 * Turns the float view's touch phases into state changes and timed messages. Each callback works
 * through the AbstractFloatView passed in and the Handler taken from it once in the constructor. A
 * drag or a click cancels the pending MESSAGE_ANIMATOR_BTN and MESSAGE_CHANGE_ADSORB_STATE
 * messages, and onInit schedules both again. A click also collapses any open message, switches to
 * the unfold-menu state, blocks touch and spreads the menu.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * 浮点交互逻辑接口实现类
 */
public class FloatViewEventHandler implements FloatViewCallback {

    private AbstractFloatView floatView;
    private Handler mHandler;

    FloatViewEventHandler(AbstractFloatView floatView) {
        this.floatView = floatView;
        // The handler is read only here, so the float view must already return a handler when this
        // object is built; a null one fails on the first callback.
        this.mHandler = this.floatView.getHandler();
    }

    @Override
    public void onDrag() {
        // 如果浮标是展开的，拖动时，需要将其折叠
        if (floatView.getFloatViewGroup().isExpanded()) {
            floatView.getFloatViewGroup().collapse();
        }
        // 移除定时消息
        mHandler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        mHandler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
        // 设置浮点为折叠（活动）菜单状态
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onInit() {
        // Without a float view, init does nothing and schedules no messages.
        if (floatView.getFloatView() != null) {
            // 初始时浮点是可点击的
            floatView.setCanClick(true);
            // 设置初始浮标背景图
            floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_selector"));
            // 设置初始状态
            FloatView.sCurrentState = AbstractFloatView.FloatState.INACTIVE_STATE;
            // 移除定时消息
            mHandler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
            // 1分钟后发送消息2
            mHandler.sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_ANIMATOR_BTN), AbstractFloatView.OBTAIN_NEW_MESSAGE_BTN_DELAY);
            // 3秒后发送消息5
            mHandler.sendMessageDelayed(mHandler.obtainMessage(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE), AbstractFloatView.CHANGE_ADSORB_STATE_DELAY);
        }
    }

    @Override
    public void onUp(boolean isClick) {
        
        // A release that is not a click leaves state and timers as they are.
        if (isClick) {
            // 若浮标是展开的，点击时，需将其折叠
            if (floatView.getFloatViewGroup()
                    .isExpanded()) {
                floatView.getFloatViewGroup()
                        .collapse();
            }
            // 移除定时信息
            mHandler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
            // Both timers are cancelled so neither fires while the menu is open; touch, turned off
            // below, stays off until FloatViewLayer.finishFold turns it back on after the fold
            // animation.
            mHandler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
            
            // 设置浮点为展开（活动）菜单状态
            floatView.setState(floatView.getActiveUnfoldMenuState());
            // 禁止再次点击
            floatView.setCanTouch(false);
            // 执行展开
            floatView.spread();
        }
    }

}
