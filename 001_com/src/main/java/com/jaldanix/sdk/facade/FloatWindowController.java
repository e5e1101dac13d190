/*
 * Implements FloatWindowApi on top of FloatController, AppInfoPrefs and the pay service from
 * CorePlatform. Orientation and full-screen choices are saved as prefs and also pushed to the pay
 * service. Both start paths do nothing when CorePlatform has no current account, and they reject a
 * non-Activity Context with a toast. onResume and onPause map to start and stop, so the host
 * Activity calls them from its own lifecycle. An adsorb flag set through setCanAdsorbMove
 * overrides the one passed to startFloatView once it has been set at least once.
 */
package com.jaldanix.sdk.facade;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;
import com.jaldanix.sdk.floatwindow.FloatConfig;
import com.jaldanix.sdk.floatwindow.FloatController;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.view.AlertDialog;
import com.jaldanix.sdk.util.AppSettingsUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ToastUtils;

public class FloatWindowController implements FloatWindowApi {

    /**
     * Counts calls to setCanAdsorbMove. Zero means it was never called, and startFloatView then
     * uses its own argument instead of mCanAdsorbMove.
     */
    protected int mAdsorbSetCount;
    protected boolean mCanAdsorbMove;
    protected static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
    protected static final String FULL_SCREEN_KEY = "isFullScreen";

    /**
     * The result is inverted: true means the Context is not an Activity and a toast has been
     * shown. Callers go on only when it returns false.
     */
    protected boolean checkNotActivity(Context context) {
        if (!(context instanceof Activity)) {
            ToastUtils.showToast(context, "startFloatView接口传递Context参数错误！");
            return true;
        }
        return false;
    }

    @Override
    public boolean getCanAdsorbMove() {
        return this.mCanAdsorbMove;
    }

    @Override
    public int getScreenOrientation(Context context) {
        // Returns 0 when no orientation has been stored yet.
        return AppInfoPrefs.getInstance().getIntPref(context, SCREEN_ORIENTATION_KEY, 0);
    }

    @Override
    public boolean isFullScreen(Context context) {
        // Defaults to true when nothing has been stored.
        return AppInfoPrefs.getInstance().getBoolPref(context, FULL_SCREEN_KEY, true);
    }

    @Override
    public void onPause(Context context) {
        stopFloatView(context, false);
    }

    @Override
    public void onResume(Context context) {
        startFloatView(context);
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        this.mCanAdsorbMove = canAdsorbMove;
        this.mAdsorbSetCount++;
    }

    @Override
    public void setDebugMode(Context context, boolean debugMode) {
        Logger.setDebugEnabled(debugMode);
    }

    @Override
    public void setFullScreen(Context context, boolean full) {
        AppInfoPrefs.getInstance().putBoolPref(context, FULL_SCREEN_KEY, full);
        // The value is stored before it is forwarded, so isFullScreen and the pay service see the
        // same setting.
        CorePlatform.getInstance().getPayService(context).setFullScreen(full);
    }

    @Override
    public void setScreenOrientation(Context context, int screenOrientation) {
        AppInfoPrefs.getInstance().putIntPref(context, SCREEN_ORIENTATION_KEY, screenOrientation);
        CorePlatform.getInstance().getPayService(context).setScreenOrientation(screenOrientation);
    }

    @Override
    public void setSplashStyle(Context context, int style) {
        if (context instanceof Activity) {
            // Only an Activity Context launches the splash, and it is started through the
            // application context. Any other Context is ignored without notice.
            context.getApplicationContext().startActivity(ActivityContainer.createSplashIntent(context, style));
        }
    }

    /**
     * 启动浮动窗口
     *
     * @param context 要创建浮动窗口的Activity
     */
    @Override
    public void startFloatView(final Context context) {
        // With no logged-in account, no floating window is started.
        if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        // This form starts FloatController's service without a FloatConfig and shows no permission
        // alert.
        if (!checkNotActivity(context))
            FloatController.getInstance().startService(context);
    }

    @Override
    public void startFloatView(final Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove) {
        if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        if (!checkNotActivity(context)) {
            // The overlay-permission alert is shown once. The flag is stored right after show(),
            // whichever button the user later presses.
            boolean alertShown = AppInfoPrefs.getInstance().getBoolPref(context, ResourceUtils.PREF_FLOATVIEW_ALERT_STATE, false);
            if (!alertShown) {//如果未曾提示过
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtils.getStyleId(context, "LibDialog"));
                builder.setAlertMessage("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]");
                builder.setPositiveButton("设置", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppSettingsUtil.openAppSettings(context, context.getPackageName());
                    }
                });
                builder.setNegativeButton("关闭", null);
                builder.create().show();
                AppInfoPrefs.getInstance().putBoolPref(context, ResourceUtils.PREF_FLOATVIEW_ALERT_STATE, true);
            }
            // Example: after setCanAdsorbMove(false), mAdsorbSetCount is 1, so a canAdsorbMove of
            // true passed here is ignored and false goes into the config.
            FloatConfig fc = new FloatConfig.Builder().setDirection(direction).setDirectionY(directionY).setCanAdsorbMove(mAdsorbSetCount == 0 ? canAdsorbMove : this.mCanAdsorbMove).build();
            FloatController.getInstance().open(context, fc);
        }
    }


    @Override
    public void stopFloatView(Context context, boolean forceStop) {
        // onPause passes forceStop as false.
        FloatController.getInstance().close(context, forceStop);
    }

}
