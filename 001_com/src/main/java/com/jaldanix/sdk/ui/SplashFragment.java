/*
 * Shows a splash screen with a light or dark background while DynamicFixManager applies a fix
 * config from the static config URL. onCreateView records the start time and starts the async load
 * before the base class builds the view. onInitData reads splashStyle from the arguments, and
 * onInitView inflates and injects the layout. The fix callback calls goBack once at least
 * SPLASH_DURATION has passed, and onPause also calls goBack.
 */
package com.jaldanix.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

public class SplashFragment extends BaseFragment {
    /**
     * Minimum time on screen, in milliseconds.
     */
    private static final long SPLASH_DURATION = 2000;
    @Binding(name = "lib_splash_bg", value = "id")
    private View splashBackground;
    private View splashView;
    private int splashStyle;
    /**
     * Created with the fragment, so goBack posted through it runs on that thread rather than on
     * the Timer's thread.
     */
    private Handler mHandler = new Handler();
    private long startTime;

    // Leaves the splash once the fix config is handled, but not before SPLASH_DURATION has passed.
    private DynamicFixManager.LoadCallback fixListener = new DynamicFixManager.LoadCallback() {

        @Override
        public void onFixApplied() {
            // Example: a callback at 500 ms schedules goBack for 1500 ms later, while one at 2500
            // ms calls goBack at once.
            long duration = System.currentTimeMillis() - startTime;
            if (duration >= SPLASH_DURATION) {
                goBack();
            } else {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Its one task has run, so the timer's thread ends.
                        timer.cancel();
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                goBack();
                            }
                        });
                    }
                }, SPLASH_DURATION - duration);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before the load starts, so the elapsed time includes the whole fix load.
        startTime = System.currentTimeMillis();
        String url = com.jaldanix.sdk.net.PassportUrls.staticConfigUrl;
        DynamicFixManager.getInstance().applyFixAsync(url, fixListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            // Without arguments, splashStyle keeps the int default of 0.
            splashStyle = getArguments().getInt("splashStyle");
        }
    }

    @Override
    protected View onInitView(View contentView) {
        setBackgroundTransparent();
        splashView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_splash", "layout"), null);
        ViewInjector.injectView(this, splashView);
        // Any value other than SPLASH_STYLE_LIGHT uses the dark background.
        if (splashStyle == JaldaNixPlatform.SPLASH_STYLE_LIGHT) {
            splashBackground.setBackgroundColor(getResColorId("lib_splash_bg_light"));
        } else {
            splashBackground.setBackgroundColor(getResColorId("lib_splash_bg_dark"));
        }
        return splashView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the splash at once; the fix callback may still call goBack again
        // later.
        goBack();
    }
}
