package com.quavador.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.quavador.AIError;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.params.RecognizerParams;
import com.quavador.client.RecognizerClient;
import com.quavador.common.AILog;

/**
 * AIRecognizerDialog,提供给用户直接调用的。封装好了所有的接口调用，UI操作都在里面完成了。
 * 无需手动处理，用户只需手动调用init初始化，再设置显示UI的样式，注册回调接口，最后show对话框。
 */
public class AIRecognizerDialog implements DialogView.DialogListener {

	/**
	 * LOG_TAG
	 */
	final static String TAG = AIRecognizerDialog.class.getName();

	/**
	 * 单实例
	 */
	private static AIRecognizerDialog instance = new AIRecognizerDialog();

	/**
	 * engine config
	 */
	private static EngineConfig engineConfig;

	/**
	 * engine params
	 */
	static RecognizerParams params;

	/**
	 * listener for user custom results
	 */
	AIRecognizerListener listener;

	private RecognizerClient recognizer;
	/**
	 * dialog view that represent ui when engine works
	 */
	DialogView dialog;

	/**
	 * speech listener that implemented SpeechListener
	 */
	private DialogSpeechListener speechListener = new DialogSpeechListener(this);

	/**
	 * 错误信息
	 */
	private volatile AIError lastError = null;

	/**
	 * 内部状态锁
	 */
	byte[] lock = new byte[1];

	private AIRecognizerDialog() {
	}

	/**
	 * 获取单实例，同时新建引擎配置和请求参数
	 */
	public static AIRecognizerDialog getInstance() {
		engineConfig = new EngineConfig(true);
		params = new RecognizerParams();
		return instance;
	}

	/**
	 *
	 * @Title: destory
	 * @Description: 销毁引擎方法，释放引擎资源，调用该方法后，引擎不可再使用 ,如果需要使用，请调用
	 *               getInstance()并init初始化引擎
	 */
	public void destory() {
		if (dialog.isShowing())
			dialog.dismiss();
		dialog.release();
		if (recognizer != null) {
			recognizer.release();
			recognizer = null;
		}
		engineConfig = null;
		params = null;
	}

	/**
	 * get some onetime infomation
	 */
	public String getInfo(int key) {
		return recognizer.getInfo(key);
	}

	/**
	 * 初始化。之后再调用setStyle()
	 * 
	 * @param context
	 *            the context, suggest that application context
	 * @param listener
	 *            user that want handle results of Recognizer
	 * @param apiKey
	 *            apikey get from AIEngin console
	 * @param secretKey
	 *            secretkey that match apikey
	 */
	public void init(Context context, AIRecognizerListener listener, String apiKey, String secretKey) {
		this.dialog = new DialogView(context);
		this.dialog.setListener(this);
		this.listener = listener;
		// engine init
		engineConfig.setApiKey(apiKey);
		engineConfig.setSecretKey(secretKey);
		engineConfig.init(context);
		if (recognizer == null) {
			recognizer = new RecognizerClient(speechListener, engineConfig);
		}
	}

	@Override
	public void onAgainButtonClicked() {
		dialog.reset();
		show();

	}

	@Override
	public void onBackPressed() {
		if (recognizer != null)
			recognizer.cancel();
		if (listener != null)
			listener.onCancel();
		this.dialog.dismiss();
	}

	@Override
	public void onCancelButtonClicked() {
		if (recognizer != null)
			recognizer.cancel();
		if (listener != null)
			listener.onCancel();
		this.dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDismiss();
		}
		this.dialog.reset();
	}

	@Override
	public void onEndButtonClicked() {
		if (recognizer != null)
			recognizer.stop();
	}

	/**
	 * set request params, these params are the same to {@link RecognizerParams}
	 *
	 */
	public void setAttachAudioUrl(int isAttachAudioUrl) {
		params.setAttachAudioUrl(isAttachAudioUrl);
	}

	public void setCustom(String custom) {
		params.setCustom(custom);
	}

	public void setMaxSpeechTimeS(int maxSpeechTimeS) {
		params.setMaxSpeechTimeS(maxSpeechTimeS);
	}

	public void setNBest(int nBest) {
		params.setNBest(nBest);
	}

	public void setNoSpeechTimeOut(int noSpeechTimeOutMs) {
		params.setNoSpeechTimeOut(noSpeechTimeOutMs);
	}

	public void setRTMode(int rtMode) {
		params.setRTMode(rtMode);

	}

	public void setRes(String res) {
		params.setRes(res);
	}

	public void setSampleRate(AISampleRate sampleRate) {
		params.setSampleRate(sampleRate);
	}

	public void setSaveAudioPath(String saveAudioPath) {
		params.setSaveAudioPath(saveAudioPath);
	}

	public void setServer(String server) {
		// this is not a param, so set to config
		engineConfig.setServer(server);
	}

	public void setStyle(int style) {
		this.dialog.setStyle(style);
	}

	public void setUseTxtPost(boolean useTxtPost) {
		params.setUseTxtPost(useTxtPost);
	}

	public void setUserId(String userId) {
		params.setUserId(userId);
	}

	public void setUserKey(String userKey) {
		params.setUserKey(userKey);
	}

	public void setVadEnable(boolean VadEnable) {
		// set to both config and params
		engineConfig.setVadEnable(VadEnable);
		params.setVadEnable(VadEnable);
	}

	public void setVolEnable(boolean VolEnable) {
		params.setVolEnable(VolEnable);
	}
	
	public void show() {
		if (recognizer == null || dialog == null) {
			AILog.warn(TAG, "call in wrong order, Please init AIRecognizerDialog before show it!");
			return;
		}
		dialog.showStart();
		AILog.info(TAG, "params:" + params.toString());
		recognizer.start(params);
	}
}
