package com.jaldanix.sdk.floatwindow;

/**
 * 浮点监听器
 */
interface FloatViewCallback {

	 /**
     * 拖动逻辑
     */
    void onDrag();
    
    /**
     * 拖动结束
     */
    void onUp(boolean isClick);
    
    /**
     * 初始显示
     */
    void onInit();
}
