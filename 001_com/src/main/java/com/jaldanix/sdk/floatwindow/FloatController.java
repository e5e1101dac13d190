/*
 * Process-wide holder of the float-window settings; it also starts and stops FloatService. open
 * copies a FloatConfig into the fields, marks the window open and starts the service. startService
 * passes the direction, vertical fraction and adsorb flag as Intent extras, and does nothing while
 * the window is closed. FloatView writes back the side and vertical fraction it slid to, so a
 * later startService reopens the window where it was left.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.main.DynamicFixManager;

 /**
  * instance 单例
  * mIsOpen 是否打开悬浮窗
  * direction 悬浮窗的停靠方向,用enum数据表示
  * directionY 在Y轴的方向,用float数值表示相对Y轴的位置
  * mCanAdsorbMove 取决是否可以移动
  * setDirectionY 设置悬浮窗在Y轴的方向
  * startService 开启悬浮窗服务
  * open 打开悬浮窗,读取配置
  * close 关闭悬浮窗,停止服务
 */
public class FloatController {
    private static FloatController instance;
    protected boolean mIsOpen;
    protected AbstractFloatView.Direction direction;
    protected float directionY;
    protected boolean mCanAdsorbMove;

    /**
     * Synchronized lazy creation. The new instance goes through DynamicFixManager.fixObject, and
     * whatever that returns is what every caller gets.
     */
    public static synchronized FloatController getInstance() {
        if (instance == null) {
            instance = new FloatController();
            instance = DynamicFixManager.getInstance().fixObject(instance);
        }
        return instance;
    }

    public void startService(Context context) {
        if (mIsOpen) {
            Intent intent = new Intent(context, FloatService.class);
            // Enums are Serializable, so direction is stored with putExtra(String, Serializable).
            intent.putExtra(AbstractFloatView.DIRECTION, direction);
            intent.putExtra(AbstractFloatView.DIRECTION_Y, directionY);
            intent.putExtra(AbstractFloatView.CAN_ADSORB_MOVE, mCanAdsorbMove);
            context.startService(intent);
        }
    }

    public void setDirectionY(float directionY) {
        this.directionY = directionY;
    }

    public void open(Context context, FloatConfig config) {
        mIsOpen = true;
        direction = config.getDirection();
        directionY = config.getDirectionY();
        mCanAdsorbMove = config.isCanAdsorbMove();
        startService(context);
    }

    public void close(Context context, boolean forceStop) {
        if (mIsOpen) {
            context.stopService(new Intent(context, FloatService.class));
            // With forceStop false the service stops but the flag stays set, so startService can
            // restart it. With true the flag clears.
            if (forceStop)
                mIsOpen = !mIsOpen;
        }
    }

    public void setDirection(AbstractFloatView.Direction direction) {
        this.direction = direction;
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public float getDirectionY() {
        return directionY;
    }
}
