package com.quavador.ui;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * AIRecognizerDialog 的回调接口，由使用者实现并在 init 时传入。
 */
public interface AIRecognizerListener {

	/**
	 * 用户点了取消按钮或返回键，识别已取消
	 */
	void onCancel();

	/**
	 * 对话框已关闭
	 */
	void onDismiss();

	/**
	 * 识别出错
	 */
	void onError(AIError error);

	/**
	 * 引擎初始化结果，0 为成功
	 */
	void onInit(int status);

	/**
	 * 识别结果，JSON 格式，可用 JSONResultParser 解析
	 */
	void onResults(AIResult results);
}
