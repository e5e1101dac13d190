/*
 * Android Service that owns a single floating view. The first start command builds a FloatView
 * from the Intent extras and shows it; while mFloatView is set, later commands change nothing. A
 * receiver registered in onCreate and removed in onDestroy refreshes the view's screen size on
 * configuration broadcasts. When the view reports closing, the service stops itself, and onDestroy
 * then destroys the view.
 */
package com.jaldanix.sdk.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 监听包裹的Activity的横竖屏状态事件
 *
 */
public class FloatService extends Service implements AbstractFloatView.FloatViewListener {

    /**
     * 是否使用小的悬浮窗
     */
    public static final String USE_SMALL_FLOAT_VIEW_KEY = "use_small_float_view";
    private static final String CONFIGURATION_CHANGED_ACTION = "android.intent.action.CONFIGURATION_CHANGED";
    private AbstractFloatView mFloatView;
    private String mUrl;

    /**
     * 更新悬浮框的屏幕方向设置
     */
    public BroadcastReceiver mConfigChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CONFIGURATION_CHANGED_ACTION)) {
                mFloatView.updateScreenParams(context);
            }
        }
    };

    private void createFloatView(Intent intent) {
        if (mFloatView == null) {
            AbstractFloatView.Direction direction = (AbstractFloatView.Direction) intent.getSerializableExtra(AbstractFloatView.DIRECTION);
            // Missing extras fall back to a Y of 0.2 and adsorb true. The direction stays null if
            // its extra is absent.
            float directionY = intent.getFloatExtra(AbstractFloatView.DIRECTION_Y, 0.2f);
            boolean canAdsorbMove = intent.getBooleanExtra(AbstractFloatView.CAN_ADSORB_MOVE, true);
            // Built on the application context rather than the starting Activity.
            mFloatView = new FloatView(getApplication(), direction, directionY, canAdsorbMove, this);
            mUrl = intent.getStringExtra(AbstractFloatView.URL);
            mFloatView.showFloatView();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONFIGURATION_CHANGED_ACTION);
        registerReceiver(mConfigChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatView != null)
            mFloatView.destroyView();
        unregisterReceiver(mConfigChangeReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createFloatView(intent);
        // If the process is killed, the system restarts the service and redelivers the last
        // Intent, so createFloatView rebuilds the view with the same extras.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onFloatViewClose(int statCode) {
        // stopSelf leads to onDestroy, which destroys the view and unregisters the receiver.
        stopSelf();
    }
}
