/*
 * Connects a third-party game platform to the SDKBase hooks for init, login, payment, logout and
 * app pause and resume. Init reads four values from the map that CommonConfigReader builds, sets
 * screen orientation, registers the app info and splash style, and then reports success. A
 * platform login success is not final: commonLogin sends the account's user id and token to the
 * core facade, and only after that check succeeds is login reported and the float view opened.
 * Payment builds a platform order from OrderParams and maps the platform's result codes onto the
 * base class's pay callbacks. Pause and logout both stop the float view.
 */
package tortatix.sdk.common.jaldanix;

import android.util.Log;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.util.LogUtil;

import tortatix.sdk.common.jaldanix.params.CommonLoginParams;

public final class CommonSDK extends SDKBase {

    /**
     * The fully qualified class name is used as the log tag.
     */
    private final static String TAG = CommonSDK.class.getName();
    //------------------------------需要填写的信息----------------------------------------
    private final static int CHANNEL_ID = 56;    //渠道id

    private final static String CHANNEL_NAME = "jaldanix";   //渠道名称

    private final static String VERSION = "3.0.1";   //SDK版本号



    @Override
    protected void initImpl() {
        // Success is reported at the end of SGInit, as soon as the platform calls return, without
        // waiting for any platform callback.
        SGInit();
    }

    /**
     * 初始化渠道
     */
    private void SGInit() {
        // These keys must match the ones CommonConfigReader stores; if an entry is absent, get
        // returns null and the chained getStringValue call throws NullPointerException.
        String clientId = (getInitConfig().get(CommonConfigReader.CHANNEL_CLIENT_ID)).getStringValue();
        String clientSecret = (getInitConfig().get(CommonConfigReader.CHANNEL_CLIENT_SECRET)).getStringValue();
        String channelId = (getInitConfig().get(CommonConfigReader.CHANNEL_CHANNEL_ID)).getStringValue();
        boolean isLandScape = (getInitConfig().get(CommonConfigReader.CHANNEL_ORIENTATION)).getBooleanValue();//true-横屏 false-竖屏
        //--------------------------------横竖屏设置
        if (isLandScape) {
            JaldaNixPlatform.getInstance().setScreenOrientation(getActivity(), JaldaNixPlatform.SCREEN_ORIENTATION_LAND);
        } else {
            JaldaNixPlatform.getInstance().setScreenOrientation(getActivity(), JaldaNixPlatform.SCREEN_ORIENTATION_PORT);
        }
        // Only clientId and channelId are logged; clientSecret is left out of the log line.
        LogUtil.d(TAG, "initSucceed clientId=" + clientId + " channelId=" + channelId);
        //------------------------------SDK初始化
        JaldaNixPlatform.getInstance().initAppInfo(getActivity(), clientId, clientSecret, channelId);
        //------------------------------设置启动闪屏
        JaldaNixPlatform.getInstance().setSplashStyle(getActivity(), JaldaNixPlatform.SPLASH_STYLE_LIGHT);
        //------------------------------通知SDK初始化成功
        initSucceed("初始化成功");
    }


    @Override
    protected void doLoginImpl() {
        SGLogin();
    }

    /**
     * 渠道登录
     */
    private void SGLogin() {
        //------------------------------开启使用切换账户
        JaldaNixPlatform.getInstance().loginForGame(getActivity(), new JaldaNixPlatform.OnLoginListener() {

            @Override
            public void finishLoginProgress(int result) {
                // Each login result is handled in a single branch. Success moves on to server-side
                // verification, logout reports logoutSucceed, failure reports loginFailed and
                // cancel reports loginCancelled. Any other code matches no case, so no callback is
                // made for it.
                switch (result) {
                    case ResponseCode.PLATFORM_LOGIN_SUCCESS://登陆成功
                        Log.d(TAG, "JaldaNixPlatform.getInstance().loginForGame code:" + result);
                        // The platform's own success is not passed to loginSucceed directly;
                        // commonLogin must first verify the account with the core facade.
                        commonLogin();
                        break;
                    case ResponseCode.PLATFORM_LOGOUT:
                        Log.d(TAG, "JaldaNixPlatform.getInstance().loginForGame logoutSucceed code:" + result);
                        /** 从悬浮窗内返回的注销账号结果 */
                        logoutSucceed();
                        break;
                    case ResponseCode.PLATFORM_LOGIN_FAIL://登陆失败
                        Log.d(TAG, "JaldaNixPlatform.getInstance().loginForGame code:" + result);
                        loginFailed("登录失败");
                        break;
                    case ResponseCode.PLATFORM_LOGIN_CANCEL://登陆取消
                        Log.d(TAG, "JaldaNixPlatform.getInstance().loginForGame code:" + result);
                        loginCancelled();
                        break;
                }
            }
        }, true);
    }

    /**
     * 通用登录
     */
    private void commonLogin() {
        CommonLoginParams loginParams = new CommonLoginParams();

        final Account account = JaldaNixPlatform.getInstance().getCurrentAccount(getActivity());
        // The user id is turned into a String by concatenating it with an empty string; the token
        // is passed unchanged.
        loginParams.setBasicParams(account.getUserId() + "", account.getToken());
        // On success, loginSucceed receives the data string returned by the core, and the float
        // view opens only after that call. On failure, the core's message is passed to loginFailed
        // and no float view is shown.
        SDKCoreFacade.getInstance().loginCommonSDK(getActivity(), loginParams, new LoginTask.LoginCallBack() {
            public void succeed(String data) {
                LogUtil.e(TAG, "loginCommonSDK succeed:" + data);
                loginSucceed(data);
                //------------------------------登录成功后调用startFloatView接口打开浮动窗
                LogUtil.d(TAG, "JaldaNixPlatform.getInstance().startFloatView ");
                // The float view is docked on the left edge; it opens only on this verified-login
                // path.
                JaldaNixPlatform.getInstance().startFloatView(getActivity(), AbstractFloatView.Direction.LEFT, 0.3f, true);
            }

            public void failed(String data) {
                LogUtil.e(TAG, "loginCommonSDK failed:" + data);
                loginFailed(data);
            }
        });
    }


    @Override
    protected void doPayImpl(OrderParams orderParams) {
        // The whole OrderParams object is logged through its toString.
        Log.d(TAG, "doPayImpl orderParams：" + orderParams);
        SGPay(orderParams);
    }


    /**
     * 创建渠道订单并进行支付
     */
    private void SGPay(OrderParams orderParams) {
        JaldaNixOrder order = new JaldaNixOrder();
        // The order number comes from getCommonOrderId rather than from orderParams. Price,
        // description, server id and ext are copied from orderParams.
        order.setOrderNo(getCommonOrderId());
        order.setPrice(orderParams.getPrice());
        order.setDescription(orderParams.getProductDesc());
        order.setServerId(orderParams.getServerId());
        order.setExt(orderParams.getExt());
        JaldaNixPlatform.getInstance().payment(getActivity(), order, new JaldaNixPlatform.OnPayProcessListener() {
            @Override
            public void finishPayProcess(int result) {
                // Four result codes are mapped. Order placed calls payOrdered, payment success
                // calls paySucceed, and both order failure and payment failure call payFailed,
                // each with its own message; any other code makes no callback.
                switch (result) {
                    case ResponseCode.PLATFORM_ORDER_SUCCESS://下单成功
                        Log.d(TAG, "JaldaNixPlatform.getInstance().payment payOrdered code:" + result);
                        payOrdered("已下单");
                        break;
                    // Codes outside 0–3 are ignored.
                    case ResponseCode.PLATFORM_ORDER_FAIL://下单失败
                        Log.d(TAG, "JaldaNixPlatform.getInstance().payment 下单失败 code:" + result);
                        payFailed("下单失败");
                        break;
                    case ResponseCode.PLATFORM_ORDER_PAY_SUCCESS://支付成功
                        Log.d(TAG, "JaldaNixPlatform.getInstance().payment paySucceed code:" + result);
                        paySucceed("支付成功");
                        break;
                    case ResponseCode.PLATFORM_ORDER_PAY_FAIL://支付失败
                        Log.d(TAG, "JaldaNixPlatform.getInstance().payment payFailed code:" + result);
                        payFailed("支付失败");
                        break;
                }
            }
        });
    }

    @Override
    protected void doLogoutImpl() {
        // The account is logged out first, then the float view is closed. stopFloatView gets true
        // here but false in onPause.
        Log.d(TAG,"doLogoutImpl JaldaNixPlatform.getInstance().logoutAccount");
        //------------------------------退出当前用户
        // logoutSucceed comes through the login listener's code 5.
        JaldaNixPlatform.getInstance().logoutAccount(getActivity());
        //------------------------------逻辑上退出，回到登陆
        Log.d(TAG,"JaldaNixPlatform.getInstance().stopFloatView");
        //------------------------------登出后，关闭浮动窗
        JaldaNixPlatform.getInstance().stopFloatView(getActivity(),true);
    }


    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    protected ConfigReader getConfigReader() {
        // A new reader is created on each call, using the current activity as its context.
        return new CommonConfigReader(getActivity());
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected FloatViewItem[] getFloatViewItemImpl() {
        // This returns null rather than an empty array.
        return null;
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
        // The base class's onResume runs before the platform is told the game is back in the
        // foreground.
        super.onResume(completeCallBack);
        //------------------------------游戏回到前台
        Log.d(TAG,"JaldaNixPlatform.getInstance().onResume ");
        // startFloatView is not called here; the platform's onResume reopens the float window that
        // onPause stopped.
        JaldaNixPlatform.getInstance().onResume(getActivity());
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
        // The base class's onPause runs first.
        super.onPause(completeCallBack);
        //------------------------------游戏退入后台
        Log.d(TAG,"JaldaNixPlatform.getInstance().stopFloatView ");
        // The float view is stopped before the platform's onPause is called, passing false where
        // logout passes true.
        JaldaNixPlatform.getInstance().stopFloatView(getActivity(), false);
        Log.d(TAG,"JaldaNixPlatform.getInstance().onPause ");
        JaldaNixPlatform.getInstance().onPause(getActivity());
    }
}
