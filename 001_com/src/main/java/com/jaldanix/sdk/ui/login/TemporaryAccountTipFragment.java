/*
 * Shows a transparent tip for a temporary account that closes itself after 5 seconds unless
 * tapped. The TimerTask runs on the Timer's own thread, so it posts goBack through mHandler.
 * Tapping opens ActivityRegister in bind mode with sub-type 2 and closes the tip; pausing cancels
 * the timer and closes it too.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

public class TemporaryAccountTipFragment extends BaseFragment {

	@Binding(name = "lib_complete_account_layout", value = "id")
	private View completeAccountLayout;

	private View tipView;

	/**
	 * Scheduled in setupListeners and cancelled on tap or pause, so the delayed goBack is not run
	 * once the tip has already been left.
	 */
	private Timer dismissTimer = new Timer();
	private Handler mHandler = new Handler();
	private TimerTask dismissTask = new TimerTask() {

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					goBack();
				}
			});
		}
	};

	@Override
	protected void onInitData() {
		super.onInitData();
		this.setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected View onInitView(View fragmentView) {
		setBackgroundTransparent();
		tipView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_temporary_account_tips", "layout"), null);
		ViewInjector.inject(this, tipView);
		setupListeners();
		return tipView;
	}

	private void setupListeners() {
		completeAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissTimer.cancel();
				Intent intent = ActivityRegister.createIntent(mContext, ActivityRegister.TYPE_BIND_ACCOUNT, 2);
				startActivity(intent);
				goBack();
			}
		});

		// Fires once, 5000 ms after the views are set up.
		dismissTimer.schedule(dismissTask, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels the pending dismiss and closes the tip at once.
		dismissTimer.cancel();
		goBack();
	}
}
