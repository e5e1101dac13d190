/*
 * Shows recording progress as a duration label plus up to five volume bars. The caller pushes the
 * current length and volume with setVoiceMessageData, and playAudioAnimation starts a Runnable
 * that every 300 ms packs those two fields into a Message. The Handler reads that Message and
 * refreshes the label and bars. stopAudioAnimation hides the view, zeroes both fields and clears
 * the Handler's queue, which ends the repeating loop.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 录音时显示录音时长和音量的视图
 */
public class CustomVoiceMessageView extends RelativeLayout {

	@Binding(value = "id", name = "lib_voice_volume_imageview_1")
	private ImageView mImageView1;
	@Binding(value = "id", name = "lib_voice_volume_imageview_2")
	private ImageView mImageView2;
	@Binding(value = "id", name = "lib_voice_volume_imageview_3")
	private ImageView mImageView3;
	@Binding(value = "id", name = "lib_voice_volume_imageview_4")
	private ImageView mImageView4;
	@Binding(value = "id", name = "lib_voice_volume_imageview_5")
	private ImageView mImageView5;
	/**
	 * Built in initView so the refresh loop can light bars by index; index 0 is the first bar.
	 */
	private ImageView[] mImageViewArray;
	@Binding(value = "id", name = "lib_speaking_imageview")
	private ImageView mSpeakingImageView;
	@Binding(value = "id", name = "lib_speaking_time_textview")
	private TextView mSpeakingTimeLengthTextView;
	@Binding(value = "id", name = "lib_speaking_time_too_short_imageview")
	private ImageView mSpeakingTimeTooShortImageView;
	@Binding(value = "id", name = "lib_voice_volume_layout")
	private LinearLayout mVoiceVolumeLayout;

	/**
	 * Number of bars to light; values above 5 still light only five, and 0 or less lights none.
	 */
	private int mVolume;
	private int mSpeakingTimeLength;// 录音时长（秒）
	private Context mContext;

	public CustomVoiceMessageView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public CustomVoiceMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public CustomVoiceMessageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtils.getResourceId(mContext,
				"lib_voice_message_layout", "layout"), this, true);
		ViewInjector.injectView(this, view);
		// Must run after injectView; built earlier, the array would hold the fields' null values.
		mImageViewArray = new ImageView[] { mImageView1, mImageView2,
				mImageView3, mImageView4, mImageView5 };
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			sendMessageToHandler();
			// Re-posts itself, so the refresh repeats every 300 ms until stopAudioAnimation clears
			// the Handler.
			mAudioAnimationHandler.postDelayed(this, 300);
		}
	};
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so
	 * refreshes run on that thread.
	 */
	private Handler mAudioAnimationHandler = new Handler() {
		// 根据录音时长和音量刷新界面
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// arg1 carries the length in seconds; at 0 the too-short prompt and image replace the
			// speaking image and the bars.
			if (message.arg1 < 1) {
				mSpeakingTimeLengthTextView.setText("请录制1秒以上");
				mVoiceVolumeLayout.setVisibility(View.INVISIBLE);
				mSpeakingImageView.setVisibility(View.GONE);
				mSpeakingTimeTooShortImageView.setVisibility(View.VISIBLE);
			} else {
				mSpeakingTimeLengthTextView.setText(message.arg1 + "秒");
				mVoiceVolumeLayout.setVisibility(View.VISIBLE);
				mSpeakingImageView.setVisibility(View.VISIBLE);
				mSpeakingTimeTooShortImageView.setVisibility(View.GONE);
			}
			// 隐藏所有的ImageView
			for (int i = 0; i < mImageViewArray.length; i++) {
				mImageViewArray[i].setVisibility(View.INVISIBLE);
			}
			// arg2 carries the volume; for example, 3 lights bars 0 to 2, and 9 is capped at all
			// five.
			for (int i = 0; i < message.arg2 && i < mImageViewArray.length; i++) {
				mImageViewArray[i].setVisibility(View.VISIBLE);
			}
		}
	};

	private void sendMessageToHandler() {
		// Pulls a pooled Message, so each refresh avoids a new allocation.
		Message message = Message.obtain();
		message.arg1 = mSpeakingTimeLength;
		message.arg2 = mVolume;
		mAudioAnimationHandler.sendMessage(message);
	}

	public int getSpeakingTimeLength() {
		return mSpeakingTimeLength;
	}

	/**
	 * 播放语音动画
	 */
	public void playAudioAnimation() {
		this.setVisibility(View.VISIBLE);
		// Refreshes once at once so the view does not sit unrefreshed for the first 300 ms.
		sendMessageToHandler();
		mAudioAnimationHandler.postDelayed(mRunnable, 300);
	}

	/**
	 * 设置语音录入时候的数据data,包括讲话的时间和语音声音的大小
	 * 
	 * @param speakingTimeLength
	 * @param volume
	 */
	public void setVoiceMessageData(int speakingTimeLength, int volume) {
		this.mSpeakingTimeLength = speakingTimeLength;
		this.mVolume = volume;
	}

	/**
	 * 停止语音动画，并隐藏该视图
	 */
	public void stopAudioAnimation() {
		this.setVisibility(View.INVISIBLE);
		mVolume = 0;
		mSpeakingTimeLength = 0;
		mAudioAnimationHandler.removeCallbacks(null);
		// The null token removes both the pending Runnable and queued refresh messages; this is
		// what stops the loop.
		mAudioAnimationHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so views underneath get none while this view covers them.
		return true;
	}
}
