/*
 * Reports two kinds of gesture from a WebView. Scroll moves toward the top and every touch-down
 * notify the scroll listener. A mostly horizontal rightward swipe longer than the set width calls
 * the go-back listener. startX and startY carry the touch-down point to the matching touch-up.
 * Go-back never fires until setGobackWidth sets a positive width and a listener is set.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 自定义WebView,可监听滑动效果和手势滑动效果.
 */
public class CustomWebView extends WebView {

	/**
	 * 记录手指初次滑动的座标
	 */
	private int startX = 0;
	private int startY = 0;

	/**
	 * 手指离开之后滑动的长度超过这个值，则视为滑动事件
	 */
	private int mGoBackWidth;

	/**
	 * 返回接口
	 */
	private IGoBackListener mGoBackListener;

	/**
	 * 上下滑动接口
	 */
	private IScrollListener mScrollListener;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 回调上下滑动接口
	 */
	private void callbackScrollListener() {
		if (mScrollListener != null)
			mScrollListener.onScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the new vertical scroll offset; smaller than oldt means the content moved toward
		// its top.
		if (t < oldt)
			callbackScrollListener();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits so the switch compares only the action code.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			startY = (int) event.getY();
			callbackScrollListener();
			break;
		case MotionEvent.ACTION_UP:
			int endX = (int) event.getX();
			int endY = (int) event.getY();
			// Only positive, rightward travel can pass the check below; with width 200, a 300 px
			// rightward swipe fires and a leftward one never does.
			int disX = endX - startX;
			// Horizontal travel minus vertical travel; positive means mostly horizontal. From
			// (100,200) to (400,250): disX 300, horizontalExcess 300 - 50 = 250.
			int horizontalExcess = Math.abs(disX) - Math.abs(endY - startY);

			// 指定的位置超过了指定的X移动幅度
			// 纵向的移动<横向的移动，手势判定为横向运动
			// 指定了滑动的监听接口
			if (mGoBackWidth > 0 && disX > mGoBackWidth && horizontalExcess > 0
					&& mGoBackListener != null)
				mGoBackListener.finish();
			// Cleared so the next gesture starts from its own touch-down point.
			startX = 0;
			startY = 0;
			break;
		default:
			break;
		}
		// Always forwards to WebView so normal scrolling, links and selection keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置返回接口
	 * 
	 * @param listener
	 */
	public void setGoBackListener(IGoBackListener listener) {
		mGoBackListener = listener;
	}

	/**
	 * 设置手势有效滑动位置
	 * 
	 * @param width
	 *            有效滑动距离
	 */
	public void setGobackWidth(int width) {
		mGoBackWidth = width;
	}

	/**
	 * 设置滚动监听接口
	 * 
	 * @param listener
	 */
	public void setScrollListener(IScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * 向下滑动时回调的接口
	 * 
	 */
	public interface IScrollListener {
		public void onScroll();
	}

	public interface IGoBackListener {
		/**
		 * 在页面中截取到需要返回上一个Activity的事件时，会执行这个Callback
		 */
		public void finish();
	}
}
