/*
 * Holds the account-center endpoint URLs as static strings, each built by appending a path to
 * baseUrl. The base URL and the dynamic-fix config URL can both be overridden by JVM system
 * properties, which are read once when the class initialises.
 */
package com.jaldanix.sdk.net;

/**
 * passport 帐号中心 URLS
 * 
 */
public class PassportUrls {

	/**
	 * The property is read once at class load, so setting it afterwards has no effect.
	 */
	public static final String staticConfigUrl = System.getProperty("jaldanix.fix.config.url", "https://static.gamesdk.example/sdkfix/sdk.DynamicConfig.xml");
	/**
	 * Not final, but the endpoint constants below are computed from it during class
	 * initialisation, so reassigning it later changes none of them.
	 */
	public static String baseUrl = System.getProperty("jaldanix.passport.url", "https://passport.gamesdk.example/api");

	// common
	public static final String resetPwdUrl = (baseUrl + "/acc/reset_pwd");
	/**
	 * PassportClient calls every /acc endpoint with the app's Basic header rather than a user
	 * token.
	 */
	public static final String loginUrl = (baseUrl + "/acc/login");
	public static final String checkCodeUrl = (baseUrl + "/acc/check_code");
	public static final String registerUrl = (baseUrl + "/acc/register");
	public static final String guestUrl = (baseUrl + "/acc/guest");
	public static final String findPwdUrl = (baseUrl + "/acc/find_pwd");

	// authorized
	public static final String userMeUrl = (baseUrl + "/user/me");
	/**
	 * The /user endpoints are called with the user's Bearer token.
	 */
	public static final String guestToUserUrl = (baseUrl + "/user/guest2user");
	public static final String myAppsUrl = (baseUrl + "/user/my_apps");
	public static final String updNicknameUrl = (baseUrl + "/user/upd_nickname");
	public static final String changePwdUrl = (baseUrl + "/user/change_pwd");
	public static final String updAvatarUrl = (baseUrl + "/user/upd_avatar");

	public static final String sendBindSmsUrl = (baseUrl + "/user/send_bind_sms");
	public static final String bindMobileUrl = (baseUrl + "/user/bind_mobile");

	// 验证手机号
	public static final String sendCheckMobileSmsUrl = (baseUrl + "/user/send_check_user_mobile_sms");
	public static final String checkUserMobileCodeUrl = (baseUrl + "/user/check_user_mobile_code");

	public static final String strategyUrl = (baseUrl + "/acc/strategy_url");

}
