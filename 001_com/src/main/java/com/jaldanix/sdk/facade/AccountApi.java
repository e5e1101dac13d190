/*
 * Declares the account and payment entry points a game calls: guest-account check, login, reading
 * the current account and login status, logout, payment for a JaldaNixOrder with a progress
 * listener, and the account home page. Most calls take a Context. Login comes in several
 * overloads, and setLoginListener registers a listener separately from the login call itself.
 */
package com.jaldanix.sdk.facade;

import android.content.Context;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.Account;

/**
 * 帐号接口
 */
public interface AccountApi {


    void checkGuestAccount(Context context);


    void doJaldaNixLogin(Context context, JaldaNixPlatform.OnLoginListener listener);

    void doJaldaNixLogin(Context context);

    Account getCurrentAccount(Context context);



    int getLoginStatus(Context context);



    /**
     * 登录
     *
     * @param activity 上下文
     */
    void loginForGame(Context activity, JaldaNixPlatform.OnLoginListener listener, boolean autoLoginMode);

    /**
     * Overloads of loginForGame differ only in whether a login listener, an auto-login flag, both
     * or neither are passed.
     */
    void loginForGame(Context activity, JaldaNixPlatform.OnLoginListener listener);

    void loginForGame(Context activity, boolean autoLoginMode);

    /**
     * 显示游戏内登录
     *
     * @param activity 上下文
     */
    void loginForGame(Context activity);
    /**
     * 退出帐号
     */
    void logoutAccount(Context context);
    /**
     * 支付的API
     */

    void payment(Context context, JaldaNixOrder order,
                 JaldaNixPlatform.OnPayProcessListener listener);


    void setLoginListener(JaldaNixPlatform.OnLoginListener listener);

    /**
     * 打开帐号主页面
     */
    void startAccountHome(Context context);

}
