/*
 * Declares control of the floating window: starting and stopping the overlay, pause and resume
 * hooks for an Activity, edge-adsorb dragging, debug logging, the splash style, and stored screen
 * orientation and full-screen settings.
 */
package com.jaldanix.sdk.facade;

import android.content.Context;

import com.jaldanix.sdk.floatwindow.AbstractFloatView;

public interface FloatWindowApi {

    boolean getCanAdsorbMove();

    int getScreenOrientation(Context context);

    boolean isFullScreen(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void setCanAdsorbMove(boolean canAdsorbMove);

    void setDebugMode(Context context, boolean debugMode);

    void setFullScreen(Context context, boolean full);

    void setScreenOrientation(Context context, int screenOrientation);

    /**
     * 显示启动画面
     */
    void setSplashStyle(Context context, int style);
    /**
     * 启动浮动窗口
     * @param context 要创建浮动窗口的Activity
     */
    void startFloatView(Context context);

    /**
     * Starts the overlay at a given screen edge and vertical position, with a flag for adsorb
     * dragging.
     */
    void startFloatView(Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove);

    void stopFloatView(Context context, boolean removeOnly);


}
