/*
 * Single entry point for the SDK's account, app setup and float-window calls. Each call takes the
 * implementation for its interface, creating a default on first use and passing it through
 * DynamicFixManager.fixObject. initProxy then wraps it in a dynamic proxy whose handler is this
 * object. The proxy's invoke forwards the call by reflection to mTarget, the object initProxy last
 * stored, so the stored target and the proxied call must stay paired. The nested listener
 * interfaces carry result codes back to the game.
 */
package com.jaldanix.sdk;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.facade.AccountApi;
import com.jaldanix.sdk.facade.DefaultGameSdk;
import com.jaldanix.sdk.facade.FloatWindowApi;
import com.jaldanix.sdk.facade.FloatWindowController;
import com.jaldanix.sdk.facade.GameAppService;
import com.jaldanix.sdk.facade.GameCommonImpl;
import com.jaldanix.sdk.facade.GameCooperateService;
import com.jaldanix.sdk.facade.SdkInitImpl;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/***
 * 
 * <p>
 * 星游平台代理类。
 */
public class JaldaNixPlatform implements Proguard, GameAppService, AccountApi, GameCooperateService, FloatWindowApi, InvocationHandler {

    /**
     * 不设置屏幕方向
     */
    public final static int SCREEN_ORIENTATION_NO_SETTING = 0;

    /**
     * 横屏
     */
    public final static int SCREEN_ORIENTATION_LAND = 1;

    /**
     * 横屏（随重力感应）
     */
    public final static int SCREEN_ORIENTATION_SENSOR_LAND = 2;

    /**
     * 竖屏
     */
    public final static int SCREEN_ORIENTATION_PORT = 3;

    /**
     * 竖屏（随重力感应）
     */
    public final static int SCREEN_ORIENTATION_SENSOR_PORT = 4;

    /**
     * 浅色/白底样式
     */
    public final static int SPLASH_STYLE_LIGHT = 0;

    /**
     * 深色/黑底样式
     */
    public final static int SPLASH_STYLE_DARK = 1;

    /**
     * 星游唯一登录模式
     */
    public static final short STAR_GAME_LOGIN_UNIQUE = 0x1;

    /**
     * 普通登录模式
     */
    public static final short NORMAL_LOGIN = 0;

    /**
     * Built eagerly; getInstance replaces it with fixObject's result on each call, and
     * CorePlatform reaches this class through that method.
     */
    private static JaldaNixPlatform INSTANCE = new JaldaNixPlatform();
    protected final static String TAG = JaldaNixPlatform.class.getSimpleName();


    public static JaldaNixPlatform getInstance() {
        INSTANCE = DynamicFixManager.getInstance().fixObject(INSTANCE);
        return INSTANCE;
    }

    /**
     * Public, so instances other than the singleton can exist, each with its own implementation
     * fields and mTarget.
     */
    public JaldaNixPlatform() {
    }

    /**
     * Each of these four fields is created lazily by its getter with a default implementation,
     * then replaced by what fixObject returns on every call.
     */
    protected AccountApi mGameCommonImpl;
    protected GameAppService mGameAppImpl;
    protected GameCooperateService mGameCooperateImpl;
    protected FloatWindowApi mGameSystemImpl;

    /**
     * Target of the latest initProxy call; invoke reads it when the proxied method runs, not when
     * the proxy was made, so each public method sets it just before calling through the proxy.
     */
    protected Object mTarget;

    /**
     * GameCommonImpl is the default for AccountApi, which serves the login, account and payment
     * calls; the fixObject result is stored back, so the next call starts from it.
     */
    private AccountApi getGameCommonImpl() {
        if (mGameCommonImpl == null) {
            mGameCommonImpl = new GameCommonImpl();
        }
        mGameCommonImpl = DynamicFixManager.getInstance().fixObject(mGameCommonImpl);
        return mGameCommonImpl;
    }

    /**
     * SdkInitImpl is the default for GameAppService, which only initAppInfo uses.
     */
    private GameAppService getGameAppImpl() {
        if (mGameAppImpl == null) {
            mGameAppImpl = new SdkInitImpl();
        }
        mGameAppImpl = DynamicFixManager.getInstance().fixObject(mGameAppImpl);
        return mGameAppImpl;
    }

    /**
     * DefaultGameSdk is the default for GameCooperateService, stored back after fixObject like the
     * others.
     */
    private GameCooperateService getGameCooperateImpl() {
        if (mGameCooperateImpl == null) {
            mGameCooperateImpl = new DefaultGameSdk();
        }
        mGameCooperateImpl = DynamicFixManager.getInstance().fixObject(mGameCooperateImpl);
        return mGameCooperateImpl;
    }

    /**
     * FloatWindowController is the default for FloatWindowApi, which serves the screen,
     * full-screen, debug, splash and float view calls.
     */
    private FloatWindowApi getGameSystemImpl() {
        if (mGameSystemImpl == null) {
            mGameSystemImpl = new FloatWindowController();
        }
        mGameSystemImpl = DynamicFixManager.getInstance().fixObject(mGameSystemImpl);
        return mGameSystemImpl;
    }

    /**
     * The proxy implements only the interfaces the target's own class lists directly, not those of
     * its superclasses, so the casts at the call sites succeed only if that class lists the cast
     * interface.
     */
    private Object initProxy(Object target) {
        mTarget = target;
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(), mTarget.getClass().getInterfaces(), this);
    }

    /***
     * 校验当前账号。
     *
     * @param context
     */
    @Override
    public void checkGuestAccount(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).checkGuestAccount(context);
    }

    @Override
    public void doJaldaNixLogin(final Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).doJaldaNixLogin(context);
    }

    @Override
    public void doJaldaNixLogin(final Context context, final OnLoginListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).doJaldaNixLogin(context, listener);
    }

    @Override
    public boolean getCanAdsorbMove() {
        return ((FloatWindowApi) initProxy(getGameSystemImpl())).getCanAdsorbMove();
    }

    @Override
    public Account getCurrentAccount(Context context) {
        return ((AccountApi) initProxy(getGameCommonImpl())).getCurrentAccount(context);
    }

    /**
     * synchronized takes this object's lock only for this call; the other methods take no lock.
     */
    @Override
    public synchronized int getLoginStatus(Context context) {
        return ((AccountApi) initProxy(getGameCommonImpl())).getLoginStatus(context);
    }

    @Override
    public int getScreenOrientation(Context context) {
        return ((FloatWindowApi) initProxy(getGameSystemImpl())).getScreenOrientation(context);
    }

    @Override
    public void initAppInfo(Context context, String appId, String appKey, String channelId) {
        ((GameAppService) initProxy(getGameAppImpl())).initAppInfo(context, appId, appKey, channelId);
    }

    /**
     * Forwards every proxied call, including equals, hashCode and toString, to mTarget unchanged.
     * An exception from the target arrives as InvocationTargetException, which these interface
     * methods do not declare, so the proxy gives the caller an UndeclaredThrowableException
     * wrapping it.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(mTarget, args);
    }

    @Override
    public boolean isFullScreen(Context context) {
        return ((FloatWindowApi) initProxy(getGameSystemImpl())).isFullScreen(context);
    }

    @Override
    public void loginForGame(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context);
    }

    @Override
    public void loginForGame(Context context, OnLoginListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context, listener);
    }

    @Override
    public void loginForGame(Context context, OnLoginListener listener, boolean isAutoLogin) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context, listener, isAutoLogin);
    }

    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context, isAutoLogin);
    }

    @Override
    public void logoutAccount(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).logoutAccount(context);
    }

    @Override
    public void onPause(Context context) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).onPause(context);
    }

    @Override
    public void onResume(Context context) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).onResume(context);
    }

    /**
     * Payment goes through the AccountApi implementation, like the login calls.
     */
    @Override
    public void payment(Context context, JaldaNixOrder order, OnPayProcessListener onPayProcessListener) {
        ((AccountApi) initProxy(getGameCommonImpl())).payment(context, order, onPayProcessListener);
    }

    @Override
    public void setCanAdsorbMove(boolean value) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).setCanAdsorbMove(value);
    }

    @Override
    public void setDebugMode(Context context, boolean debug) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).setDebugMode(context, debug);
    }

    @Override
    public void setFullScreen(Context context, boolean value) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).setFullScreen(context, value);
    }

    @Override
    public void setLoginListener(OnLoginListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).setLoginListener(listener);
    }

    @Override
    public void setScreenOrientation(Context context, int screenOrientation) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).setScreenOrientation(context, screenOrientation);
    }

    /**
     * Sets the splash style.
     *
     * @param context
     * @param splashStyle SPLASH_STYLE_LIGHT or SPLASH_STYLE_DARK.
     * @see {@link #SPLASH_STYLE_LIGHT}, {@link #SPLASH_STYLE_DARK}
     */
    @Override
    public void setSplashStyle(Context context, int splashStyle) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).setSplashStyle(context, splashStyle);
    }

    @Override
    public void startAccountHome(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).startAccountHome(context);
    }

    @Override
    public void startFloatView(Context context) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).startFloatView(context);
    }

    @Override
    public void startFloatView(Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).startFloatView(context, direction, directionY, canAdsorbMove);
    }

    @Override
    public void stopFloatView(Context context, boolean forceStop) {
        ((FloatWindowApi) initProxy(getGameSystemImpl())).stopFloatView(context, forceStop);
    }

    /**
     * 账号更新监听。
     */
    public interface OnAccountListener {
        public void onCallBack(int responseCode);
    }

    /**
     * 登录监听。
     */
    public interface OnLoginListener {
        /**
         * CorePlatform.handleLoginResult calls this with its code, e.g. PLATFORM_LOGIN_SUCCESS
         * after a login or PLATFORM_LOGOUT after a logout.
         */
        public void finishLoginProgress(int responseCode);
    }

    /**
     * 支付监听。
     */
    public interface OnPayProcessListener {
        public void finishPayProcess(int responseCode);
    }

}
