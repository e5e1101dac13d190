/*
 * Relays speech engine callbacks to the dialog and user listener of its AIRecognizerDialog,
 * reading that owner's package-level fields and its static params directly. The owner's dialog
 * must already have been created by init when the engine calls back. onAudio and onBegin do
 * nothing.
 */
package com.quavador.ui;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.AILog;
import com.quavador.common.JSONResultParser;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

final class DialogSpeechListener implements SpeechListener {

	private AIRecognizerDialog owner;

	DialogSpeechListener(AIRecognizerDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onAudio(final byte[] buffer, final long size) {

	}

	@Override
	public final void onBegin() {

	}

	@Override
	public final void onEnd() {
		owner.dialog.showEnd();
	}

	@Override
	public final void onError(final AIError error) {
		owner.dialog.showError(error);// 显示错误信息
		if (owner.listener != null)
			owner.listener.onError(error);
	}

	@Override
	public final void onInit(final int what) {
		if (what == 0) {
			AILog.info(AIRecognizerDialog.TAG, "init ok callback in QuavaDorListenerImpl");
		} else {
			owner.dialog.showInitError();// 显示初始化失败的对话框
		}
		if (owner.listener != null)
			owner.listener.onInit(what);
	}

	@Override
	public final void onReady(final SpeechReadyInfo info) {
		synchronized (owner.lock) {
			owner.dialog.showReady();// 显示准备中的对话框
		}
	}

	@Override
	public final void onResult(final AIResult result) {
		int type = result.getResultType();
		// Only JSON results are handled, and the user listener gets every one, partial or last,
		// before the dialog reacts.
		if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
			// 通知结果
			if (owner.listener != null)
				owner.listener.onResults(result);

			JSONResultParser resultparser = new JSONResultParser((String) result.getResultObject());
			// 显示最终结果
			if (result.isLast()) {
				// On the last result, an empty recognized text in RT mode 0 shows an error instead
				// of the result. Any other mode shows the result even when the text is empty.
				if (TextUtils.isEmpty(resultparser.getRec()) && AIRecognizerDialog.params.getRTMode() == 0)
					owner.dialog.showError(new AIError(70904));
				else
					owner.dialog.showResult();
			}
		}
	}

	@Override
	public final void onVolume(float vol) {
		owner.dialog.setVolume(vol);// 设置音量大小
	}
}
