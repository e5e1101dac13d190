/*
 * Sets up the SDK when the game calls initAppInfo. It starts the dynamic fix manager, saves the
 * app id, key and channel, configures the pay service and its state listener, installs the crash
 * handler and fetches the strategy URL for the float view. initPay builds a fresh pay config from
 * the given ids plus the platform's screen settings. Its listener moves the float view and account
 * home as payment starts, succeeds or fails. loadFloatUrl runs a background request and stores the
 * URL in a static field of FloatView.
 */
package com.jaldanix.sdk.facade;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.lanbedor.storage.FixerPaths;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.JaldaNixPayPlugin;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.report.CrashHandler;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

/**
 * 初始化相关接口实现类
 * @see GameAppService
 */
public class SdkInitImpl implements GameAppService {

    /**
     * 获取攻略URL异步任务
     */
    protected void loadFloatUrl(final Context context) {
        // With no network nothing is fetched and FloatView keeps whatever URL it already has.
        if (!NetworkUtil.getInstance(context).isNetworkAvailable()) {
            return;
        }
        class FloatUrlTask extends BaseResultAsyncTask {

            private Context mContext;

            public FloatUrlTask(Context context) {
                super(context, "", false);
                mContext = context;
            }

            @Override
            protected void onSuccess(BaseResult<?> result) {
                if (result != null) {
                    // The payload is cast straight to String and written to the static
                    // FloatView.URL_CONTENT, which every float view shares; a null result leaves
                    // the old URL in place.
                    String url = (String) result.getResult();
                    FloatView.URL_CONTENT = url;
                    Logger.i(TAG, "url:" + url);
                }
            }

            protected BaseResult<?> fetchUrl(Object... params) {
                // Builds the request from the client id stored in AppInfoPrefs and asks
                // PassportClient for the strategy URL on the worker thread.
                String appId = String.valueOf(AppInfoPrefs.getInstance().loadAppInfo(mContext).getAppClientId());
                return PassportClient.getInstance(mContext).getStrategy(appId);
            }

            @Override
            protected void showErrorMessage(BaseResult<?> result) {
                ToastUtils.showToast(mContext, "获取攻略URL失败");
            }

            @Override
            protected BaseResult<?> doInBackground(Object... params) {
                return fetchUrl(params);
            }
        }
        // The application context is passed so the task holds no reference to an Activity.
        new FloatUrlTask(context.getApplicationContext()).startTask();
    }

    protected void initPay(final Context context,String appId, String appKey , String channelId){
        //初始化支付sdk
        JaldaNixPayConfig config = (JaldaNixPayConfig) new JaldaNixPayPlugin().createConfig();
        config.setClientId(appId);
        config.setAppKey(appKey);
        config.setSGChannelId(channelId);
        // The game may have set these before initAppInfo; the fresh config keeps them.
        config.setFullScreen(JaldaNixPlatform.getInstance().isFullScreen(context));
        config.setScreenOrientation(JaldaNixPlatform.getInstance().getScreenOrientation(context));
        // The config is set on the pay service before that same service is cast to
        // JaldaNixPayManager to attach the listener.
        CorePlatform.getInstance().getPayService(context).setConfig(config);
        JaldaNixPayManager payManager = (JaldaNixPayManager) CorePlatform.getInstance().getPayService(context);
        // onPaySuccess hides the float view, onPayFailed opens account home, and onPayStart brings
        // the float view back only when an account is current before calling onPayClosed on the
        // platform.
        payManager.setStateListener(new JaldaNixPayManager.PayStateListener(){
            @Override
            public void onPaySuccess() {
                JaldaNixPlatform.getInstance().stopFloatView(context, false);
            }

            @Override
            public void onPayStart() {
                if(JaldaNixPlatform.getInstance().getCurrentAccount(context)!=null) {
                    JaldaNixPlatform.getInstance().startFloatView(context);
                }
                CorePlatform.getInstance().onPayClosed(context);
            }

            @Override
            public void onPayFailed() {
                JaldaNixPlatform.getInstance().startAccountHome(context);
            }
        });
    }

    @Override
    public void initAppInfo(Context context, String appId, String appKey, String channel) {
        if(context == null){
            // A null context is rejected at once, before any state is saved or any service is set
            // up.
            throw new IllegalArgumentException("context is null!");
        }
        // An empty channel only shows a toast; setup still continues with that channel.
        if(StringUtils.isEmptyText(channel)){
            ToastUtils.showToast(context,
                    ResourceUtils.getStringValue(context, "init_toast"));
        }
        DynamicFixManager.getInstance().init(context,appId,channel,ResourceUtils.getStringValue(context, "lib_star_game_sdk_version_code"),FixerPaths.TYPE_DEX);
        CorePlatform.getInstance().saveAppInfo(context, appId, appKey, channel);
        //初始化支付SDK设置回调方法
        initPay(context,appId,appKey, channel);
        //设置异常捕获
        CrashHandler.getInstance().init(context);
        loadFloatUrl(context);
    }
}
