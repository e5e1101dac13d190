/*
 * Wraps the account-center HTTP endpoints: most public methods pick a URL from PassportUrls, build
 * an Authorization header and a parameter map, and hand them to a shared send path. Account-scoped
 * calls use a Bearer header built from the caller's token. App-level calls (login, register,
 * guest, password recovery, strategy) use a Basic header built from the app's client id and
 * secret. sendStandardPostRequest posts through executeRequest, which configures an HttpRequest,
 * sends it via the shared HttpSender and parses the JSON reply into a BaseResult of the caller's
 * TypeToken. Empty replies and parse errors do not throw; they come back as a default BaseResult.
 */
package com.jaldanix.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.lanbedor.main.DynamicFixManager;
import com.google.gson.reflect.TypeToken;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.bean.AccessToken;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.bean.Game;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.report.LogParams;
import com.jaldanix.sdk.report.ParamsCollector;
import com.jaldanix.sdk.util.Base64Encoder;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帐号中心下载客户端
 * 
 */
public class PassportClient {

	/**
	 * Log tag for the parse-failure messages written by the two send helpers.
	 */
	protected static final String TAG = "Downloader";

	/**
	 * Shared sender for every request, upload and download; it is only created when the
	 * constructor gets a non-null context.
	 */
	protected HttpSender sender;

	/**
	 * Holds the application context rather than the caller's, so the long-lived shared instance
	 * does not keep an activity alive; it is passed to each HttpRequest and to the platform
	 * lookups.
	 */
	protected Context mContext;

	/**
	 * Lazily created shared instance; see getInstance.
	 */
	private static PassportClient instance = null;

	/**
	 * Creates the instance on the first call with the given context; later contexts are ignored
	 * for creation. On every call the instance is replaced by whatever DynamicFixManager.fixObject
	 * returns for it, so the returned object can differ between calls.
	 */
	public static PassportClient getInstance(Context context) {
        if(instance == null) {
            instance = new PassportClient(context);
        }
        instance = DynamicFixManager.getInstance().fixObject(instance,context);
        return instance;
	}

	/**
	 * With a null context both fields stay null, and every request path dereferences sender, so a
	 * usable client needs a real context.
	 */
	public PassportClient(Context context) {
		if (context != null) {
			this.mContext = context.getApplicationContext();
			this.sender = new HttpSender();
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param token
	 *            登录Token
	 * @param uploadFilePath
	 *            文件路径
	 * @return
	 */
	public BaseResult<String> uploadAvatar(String token, String uploadFilePath) {
		// Uploads the file as a multipart field named "file", with no extra form parameters and
		// authorised by the Bearer token.
		String url = PassportUrls.updAvatarUrl;
		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		return sendUploadRequest(url, headers, params, true, "file", uploadFilePath, new TypeToken<BaseResult<String>>() {
		});
	}

	/**
	 * 发送绑定手机验证码
	 * 
	 * @param mobile
	 * @return
	 */
	public BaseResult sendBindSms(String mobile, String token) {
		// Posts the mobile number under the Bearer token and parses the reply as an untyped
		// BaseResult.
		String url = PassportUrls.sendBindSmsUrl;
		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 校验验证码
	 * 
	 * @param code
	 * @return
	 */
	public BaseResult checkUserMobileCode(String code, String token) {
		// Same shape as sendBindSms, but only the code is posted; no mobile number goes with it.
		String url = PassportUrls.checkUserMobileCodeUrl;
		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 发送标准POST请求
	 */
	protected <T> BaseResult<T> sendStandardPostRequest(String url, HashMap<String, String> headers, Map<String, String> params, boolean upgradeToHttps,
			TypeToken<BaseResult<T>> typeToken) {
		// Callers get this empty BaseResult back when the reply is null or empty or the JSON
		// cannot be parsed, so they should check the code rather than assume the result is
		// populated.
		BaseResult<T> result = new BaseResult<T>();
		// 请求网络
		String resultString = postRequest(url, headers, params, upgradeToHttps);
		if (!TextUtils.isEmpty(resultString)) {
			// The sender's TOKEN_ERROR sentinel is turned into code 10004 without being parsed, so
			// callers can treat 10004 as the token case.
			if (resultString.equals(HttpSender.TOKEN_ERROR)) {
				// Token过期
				result.setCode(10004);
			} else {
				try {
					// 解析返回值
					result = JsonParser.parse(resultString, typeToken);
				} catch (Exception e) {
					Logger.d(TAG, "sendStandardPostRequest " + e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * 发送文件上传请求
	 */
	protected <T> BaseResult<T> sendUploadRequest(String url, Map<String, String> headers, Map<String, String> params, boolean upgradeToHttps,
			String fieldName, String uploadFilePath, TypeToken<BaseResult<T>> typeToken) {
		// Result handling matches sendStandardPostRequest except that there is no TOKEN_ERROR
		// check: such a reply goes to the JSON parser, and if parsing fails the empty result is
		// returned.
		BaseResult<T> result = new BaseResult<T>();
		// 请求网络
		String resultString = sender.upload(url, headers, params, upgradeToHttps, fieldName, uploadFilePath);
		if (!TextUtils.isEmpty(resultString)) {
			try {
				// 解析返回值
				result = JsonParser.parse(resultString, typeToken);
			} catch (Exception e) {
				Logger.d(TAG, "getUploadFileResult " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Every POST path and requestWithoutHeaders end here. A timeout of -1 or less leaves the
	 * HttpRequest's own default. Headers are only set when the map is non-empty, so an empty auth
	 * map sends no Authorization header.
	 */
	protected String executeRequest(String url, HashMap<String, String> headers, Map<String, String> params, int connectTimeout, int readTimeout,
			final String encoding, short method, boolean upgradeToHttps) {
		HttpRequest request = new HttpRequest(mContext, url, method, params);
		if (upgradeToHttps)
			request.upgradeToHttps();

		if (headers != null && !headers.isEmpty()) {
			request.setHeaders(headers);
		}

		// Parameters are serialised by this encoder with the encoding passed to executeRequest. An
		// unsupported encoding name yields an empty query, and null params yield null from
		// buildQueryString.
		request.setParamEncoder(new HttpRequest.ParamEncoder() {

			@Override
			public String encode(Map<String, String> params) {
				String query = "";
				try {
					query = buildQueryString(params, encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return query;
			}

		});

		if (connectTimeout > -1)
			request.setConnectTimeout(connectTimeout);

		if (readTimeout > -1)
			request.setReadTimeout(readTimeout);

		return sender.send(request);
	}

	/**
	 * Standard POST with UTF-8 parameters and default timeouts.
	 */
	protected String postRequest(String url, HashMap<String, String> headers, Map<String, String> params, boolean upgradeToHttps) {
		return executeRequest(url, headers, params, -1, -1, HttpRequest.ENCODING_UTF8, HttpRequest.METHOD_POST, upgradeToHttps);
	}

	/**
	 * Same as executeRequest but with no headers, for calls that need no Authorization.
	 */
	protected String requestWithoutHeaders(String url, Map<String, String> params, int connectTimeout, int readTimeout, final String encoding, short method,
			boolean upgradeToHttps) {
		return executeRequest(url, null, params, connectTimeout, readTimeout, encoding, method, upgradeToHttps);
	}

	/**
	 * Joins key=value pairs with '&', URL-encoding only the values and skipping null or empty
	 * ones; pair order follows the map's iteration order. Example: {code="12 34", dest=""} gives
	 * code=12+34. Null params return null, and a map whose values are all empty returns an empty
	 * string.
	 */
	protected String buildQueryString(Map<String, String> params, String encoding) throws UnsupportedEncodingException {
		String query = null;
		if (params == null) {
			query = null;
		} else {
			StringBuilder sb = new StringBuilder();
			// A null or empty encoding falls back to UTF-8, so URLEncoder is never handed a blank
			// charset name.
			if (StringUtils.isEmpty(encoding)) {
				encoding = HttpRequest.ENCODING_UTF8;
			}

			for (String key : params.keySet()) {
				String value = params.get(key);
				if (!StringUtils.isEmpty(value)) {

					sb.append(key).append("=").append(URLEncoder.encode(value, encoding)).append("&");

				}
			}

			// Drops the trailing '&' left by the loop; when no pair was written the builder is
			// empty and nothing is removed.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}

			query = sb.toString();
		}

		return query;
	}

	/**
	 * Returns a Bearer header for a non-empty token and an empty map otherwise; executeRequest
	 * skips an empty map, so the request then goes out without authorisation.
	 */
	@SuppressWarnings("unchecked")
	protected HashMap<String, String> authHeaders(String token) {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (!StringUtils.isEmpty(token))
			headers.put("Authorization", "Bearer " + token);
		return headers;
	}

	/**
	 * Posts an empty parameter map under the Bearer token and parses the reply's data as an
	 * Account.
	 */
	public BaseResult<Account> getCurrentUser(String token) {
		String url = PassportUrls.userMeUrl;

		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Account>>() {
		});
	}

	/**
	 * 找回密码，获取验证码
	 * 
	 * @param dest
	 * @return
	 */
	public BaseResult findPassword(String dest) {
		// Authenticates as the app with the Basic header rather than a user token; dest is sent as
		// given.
		String url = PassportUrls.findPwdUrl;

		HashMap<String, String> headers = basicAuthHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dest", dest);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 获取我的所有游戏
	 * 
	 * @param token
	 * @return
	 */
	public BaseResult<List<Game>> getMyApps(String token) {
		// Parses the reply's data as a list of Game objects; an empty or failed reply leaves the
		// default result.
		String url = PassportUrls.myAppsUrl;

		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<List<Game>>>() {
		});
	}

	/**
	 * 发送校验手机号的验证码
	 */
	public BaseResult sendCheckMobileSms(String token) {
		// Sends no parameters, so only the Bearer token identifies the user.
		String url = PassportUrls.sendCheckMobileSmsUrl;
		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 获取APP符合策略的地址
	 * 
	 * @return
	 */
	public BaseResult getStrategy(String channelId) {
		// App-level call: the channel id goes out under the Basic header, and a null or empty id
		// is dropped by buildQueryString.
		String url = PassportUrls.strategyUrl;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel_id", channelId);

		HashMap<String, String> headers = basicAuthHeaders();

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @return
	 */
	public byte[] downloadBytes(String url) {
		// GET is used with no params, headers or HTTPS upgrade, and the URL is used as given.
		HttpRequest request = new HttpRequest(mContext, url, HttpRequest.METHOD_GET, null);
		// Returns whatever HttpSender.download yields; no BaseResult wrapping or token handling
		// applies here.
		return sender.download(request);
	}

	/**
	 * POST without headers and with default timeouts, returning the raw body unparsed.
	 */
	protected String postForString(String url, Map<String, String> params, boolean upgradeToHttps) {
		return requestWithoutHeaders(url, params, -1, -1, HttpRequest.ENCODING_UTF8, HttpRequest.METHOD_POST, upgradeToHttps);
	}

	/**
	 * 重置密码
	 * 
	 * @param dest
	 * @param code
	 * @param password
	 * @return
	 */
	public BaseResult<AccessToken> resetPassword(String dest, String code, String password) {
		// Sends the new password with the recovery dest and code under the Basic header, plus
		// device fields when available, and parses the reply as an AccessToken.
		String url = PassportUrls.resetPwdUrl;

		HashMap<String, String> headers = basicAuthHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dest", dest);
		params.put("code", code);
		params.put("password", password);
		// Device fields are only added when the collector returns params. The "" + prefix turns a
		// null id into the text null, which is then sent, while a null device_type is dropped by
		// buildQueryString; device_name falls back to the model when the name is empty.
		LogParams deviceInfo = ParamsCollector.getInstance(mContext).getParams();
		if (deviceInfo != null) {
			params.put("channel_id", "" + CorePlatform.getInstance().getAppInfo(mContext).getChannelId());
			params.put("device_id", "" + deviceInfo.getUniqueId());
			params.put("device_type", deviceInfo.getDeviceModel());
			params.put("device_name", StringUtils.isEmpty(deviceInfo.getDeviceName()) ? deviceInfo.getDeviceModel() : deviceInfo.getDeviceName());
		}
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<AccessToken>>() {
		});
	}

	/**
	 * Joins the app's client id and secret with a colon and Base64-encodes the bytes from
	 * getBytes(), which uses the platform default charset. If either part is empty the map stays
	 * empty and no Authorization header is sent.
	 */
	protected HashMap<String, String> basicAuthHeaders() {
		String appKey = CorePlatform.getInstance().getAppInfo(mContext).getAppClientId();
		String appSecret = CorePlatform.getInstance().getAppInfo(mContext).getAppClientSecret();
		HashMap<String, String> headers = new HashMap<String, String>();
		if (!StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(appSecret))
			headers.put("Authorization", "Basic " + Base64Encoder.encode((appKey + ":" + appSecret).getBytes()));
		return headers;
	}

	/**
	 * 游客登录
	 * 
	 * @return
	 */
	public BaseResult<GuestResult> guestLogin() {
		// Needs no user credentials: the app's Basic header plus the channel and device fields
		// identify the caller.
		String url = PassportUrls.guestUrl;
		HashMap<String, String> headers = basicAuthHeaders();
		// Here the device fields are always sent. Every value except device_name is prefixed with
		// "", so a null becomes the text null rather than being dropped.
		LogParams deviceInfo = ParamsCollector.getInstance(mContext).getParams();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel_id", "" + CorePlatform.getInstance().getAppInfo(mContext).getChannelId());
		params.put("device_id", "" + deviceInfo.getUniqueId());
		params.put("device_type", "" + deviceInfo.getDeviceModel());
		params.put("device_name", StringUtils.isEmpty(deviceInfo.getDeviceName()) ? deviceInfo.getDeviceModel() : deviceInfo.getDeviceName());
        return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<GuestResult>>() {
        });
	}

	/**
	 * 游客转为正式用户
	 * 
	 * @param token
	 *            游客登录Token
	 * @return
	 */
	public BaseResult guestToUser(String email, String password, String token) {
		// Upgrades the guest account by posting email and password under the guest's Bearer token.
		String url = PassportUrls.guestToUserUrl;

		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param token
	 * @return
	 */
	public BaseResult<AccessToken> changePassword(String oldPassword, String newPassword, String token) {
		// Posts both the old and the new password under the Bearer token and parses the reply as
		// an AccessToken.
		String url = PassportUrls.changePwdUrl;

		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old_password", oldPassword);
		params.put("password", newPassword);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<AccessToken>>() {
		});
	}

	/**
	 * 绑定手机号
	 * 
	 * @param mobile
	 * @param code
	 * @return
	 */
	public BaseResult bindMobile(String mobile, String code, String token) {
		// Posts the mobile number and its code under the Bearer token.
		String url = PassportUrls.bindMobileUrl;
		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 登陆操作
	 * 
	 * @return
	 */
	public BaseResult<AccessToken> login(String email, String password) {
		// The email argument is sent under the key login; device fields are added as in register
		// and resetPassword.
		String url = PassportUrls.loginUrl;

		HashMap<String, String> headers = basicAuthHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("login", email);
		params.put("password", password);
		LogParams deviceInfo = ParamsCollector.getInstance(mContext).getParams();
		if (deviceInfo != null) {
			params.put("channel_id", "" + CorePlatform.getInstance().getAppInfo(mContext).getChannelId());
			params.put("device_id", "" + deviceInfo.getUniqueId());
			params.put("device_type", deviceInfo.getDeviceModel());
			params.put("device_name", StringUtils.isEmpty(deviceInfo.getDeviceName()) ? deviceInfo.getDeviceModel() : deviceInfo.getDeviceName());
		}
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<AccessToken>>() {
		});
	}

	/**
	 * 注册帐号
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public BaseResult<AccessToken> register(String email, String password) {
		// Same parameters and device handling as login, except that the email goes under the key
		// email.
		String url = PassportUrls.registerUrl;

		HashMap<String, String> headers = basicAuthHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		LogParams deviceInfo = ParamsCollector.getInstance(mContext).getParams();
		if (deviceInfo != null) {
			params.put("channel_id", "" + CorePlatform.getInstance().getAppInfo(mContext).getChannelId());
			params.put("device_id", "" + deviceInfo.getUniqueId());
			params.put("device_type", deviceInfo.getDeviceModel());
			params.put("device_name", StringUtils.isEmpty(deviceInfo.getDeviceName()) ? deviceInfo.getDeviceModel() : deviceInfo.getDeviceName());
		}
		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<AccessToken>>() {
		});
	}

	/**
	 * 校验验证码
	 * 
	 * @param dest
	 * @param code
	 * @return
	 */
	public BaseResult checkCode(String dest, String code) {
		// Checks the code for dest under the app's Basic header; no user token is needed.
		String url = PassportUrls.checkCodeUrl;

		HashMap<String, String> headers = basicAuthHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dest", dest);
		params.put("code", code);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

	/**
	 * 修改昵称
	 * 
	 * @param nickname
	 * @param token
	 * @return
	 */
	public BaseResult updateNickname(String nickname, String token) {
		// Posts the nickname under the Bearer token; a null or empty nickname is dropped from the
		// body by buildQueryString.
		String url = PassportUrls.updNicknameUrl;

		HashMap<String, String> headers = authHeaders(token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);

		return sendStandardPostRequest(url, headers, params, true, new TypeToken<BaseResult<Object>>() {
		});
	}

}
