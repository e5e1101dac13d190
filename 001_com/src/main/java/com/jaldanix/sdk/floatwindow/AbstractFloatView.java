/*
 * Base class for the floating button. It holds the screen size, the drag position, the click and
 * touch flags, the new-message flag, and a set of FloatViewCallback states. initStates builds the
 * inactive, folded-menu, unfolded-menu and adsorb states and starts in the inactive one. setState
 * swaps mState and then calls onInit, so each state's entry hook runs on the switch. The shared
 * touch listener turns raw touch events into position updates on the window view and into onUp
 * calls that report whether the gesture was a tap. Subclasses fill in the lifecycle hooks left
 * empty here.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jaldanix.sdk.Proguard;

public abstract class AbstractFloatView implements FloatViewCallback {

    /**
     * These are the Intent extra keys; FloatService reads DIRECTION, DIRECTION_Y, CAN_ADSORB_MOVE
     * and URL when it builds the view.
     */
    public static final String URL = "URL";
    static final String DIRECTION = "DIRECTION";
    static final String DIRECTION_Y = "DIRECTION_Y";
    static final String CAN_ADSORB_MOVE = "CAN_ADSORB_MOVE";
    static final byte MESSAGE_STATE_CHANGE = 0;
    static final byte MESSAGE_ADSORB = 1;
    static final byte MESSAGE_ANIMATOR_BTN = 2;
    static final byte MESSAGE_ANIMATOR_MESSAGE = 3;
    static final byte MESSAGE_NEW_TIP = 4;
    static final byte MESSAGE_CHANGE_ADSORB_STATE = 5;
    static final byte MESSAGE_ADSORB_Y = 6;
    static final byte MESSAGE_DISMISS_MESSAGE = 7;
    /**
     * In milliseconds, so 3 seconds.
     */
    static final int CHANGE_ADSORB_STATE_DELAY = 3000;
    // 管理FloatView的状态
    public static FloatState sCurrentState = FloatState.INACTIVE_STATE;
    /**
     * 设置浮动窗口可以出现显示消息病可以接收消息的延迟，1分钟
     */
    static final int OBTAIN_NEW_MESSAGE_BTN_DELAY = 1000 * 60;
    // 上下文对象
    protected Context mContext;

    //屏幕边缘类型
    protected Direction mCurrentDirection;//左，右
    //自定义View容器对象
    protected AbstractWindowView mFloatViewGroup;

    // 屏幕参数
    protected float mScreenWidth;
    protected float mScreenHeight;

    /**
     * When false, every ACTION_UP reports onUp(false), so nothing counts as a tap.
     */
    protected boolean mCanClick;

    // 手指拖动浮动窗口位置的X、Y坐标值
    protected int mCurrentX = 0;
    protected int mCurrentY = 0;

    //触屏滑动最小距离
    protected int mTouchSlop;
    /**
     * Longest press, in milliseconds, that still counts as a tap; it is compared with event time
     * minus down time.
     */
    protected int mClickTimeout;
    /**
     * A drag moves the window only when this flag and mCanAdsorbMove are both true.
     */
    protected boolean mCanTouch;
    // 用来消息捕获
    protected boolean mIsNewMessage;
    // 是否可以吸附到边界
    protected boolean mCanAdsorbMove;
    protected FloatViewCallback mInactiveState;
    protected FloatViewCallback mActiveFoldMenuState;
    protected FloatViewCallback mActiveUnfoldMenuState;
    /**
     * The current state; replaced only through setState, which also runs its onInit.
     */
    protected FloatViewCallback mState;
    protected AdsorbState mAdsorbState;
    protected Handler mHandler;


    /**
     * Raw position recorded on ACTION_DOWN. The slop test in the touch listener measures the
     * distance from this point.
     */
    protected float mFirstDownX = 0;
    protected float mFirstDownY = 0;

    AbstractFloatView() {
    }


    protected void destroyView() {
    }

    protected void fold() {
    }

    protected FloatViewCallback getActiveFoldMenuState() {
        return mActiveFoldMenuState;
    }

    protected FloatViewCallback getActiveUnfoldMenuState() {
        return mActiveUnfoldMenuState;
    }

    protected AdsorbState getAdsorbState() {
        return mAdsorbState;
    }

    protected View getFloatView() {
        // Requires mFloatViewGroup to have been assigned.
        return mFloatViewGroup.getRootView();
    }

    protected Context getFloatViewContext() {
        return mContext;
    }

    protected AbstractWindowView getFloatViewGroup() {
        return mFloatViewGroup;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected FloatViewCallback getInactiveState() {
        return mInactiveState;
    }

    protected boolean getNewMessage() {
        return mIsNewMessage;
    }

    /**
     * Must run before any setState or state dispatch. Each state gets this view as its owner.
     */
    protected void initStates() {
        mInactiveState = new FloatViewEventHandler(this);
        mActiveFoldMenuState = new ActiveFoldMenuState(this);
        mActiveUnfoldMenuState = new ActiveUnfoldMenuState(this);
        mAdsorbState = new AdsorbState(this);
        mState = mInactiveState;
    }

    protected void setCanClick(boolean value) {
        mCanClick = value;
    }


    protected void setCanTouch(boolean value) {
        mCanTouch = value;
    }


    /**
     * 设置是否获取到消息
     *
     * @param newMessage
     */
    protected void setNewMessage(boolean newMessage) {
        mIsNewMessage = newMessage;
    }

    /**
     * 状态间的转换
     */
    protected synchronized void setState(FloatViewCallback state) {
        // onInit is called after the field is set, so the entry hook runs with the new state
        // already current.
        mState = state;
        onInit();
    }

    protected void showFloatView() {
    }

    /**
     * 窗口展开
     */
    protected void spread() {
    }


    protected void updateScreenParams(Context context) {
        // 重新获取屏幕的宽度和高度，并随手调整
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels at call time, so width and height swap after a rotation.
        // FloatService calls this method on configuration changes.
        mScreenWidth = (float) windowManager.getDefaultDisplay().getWidth();
        mScreenHeight = (float) windowManager.getDefaultDisplay().getHeight();
    }

    protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent ev) {
            boolean isMoved = false;
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            // Centres the view on the finger. For example, a raw x of 500 and a measured width of
            // 60 give an mCurrentX of 470.
            mCurrentX = (int) ev.getRawX() - mFloatViewGroup.getRootView().getMeasuredWidth() / 2;
            mCurrentY = (int) ev.getRawY() - mFloatViewGroup.getRootView().getMeasuredHeight() / 2;

            // Counts as moved once either axis passes the slop. With a slop of 8, a drag of dx 30
            // and dy 2 is a move.
            if (Math.abs(x - mFirstDownX) >= mTouchSlop || Math.abs(y - mFirstDownY) >= mTouchSlop) {
                isMoved = true;
            }


            // Masking drops the pointer-index bits, so multi-touch action codes match the plain
            // constants.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mFirstDownX = (int) ev.getRawX();
                    mFirstDownY = (int) ev.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    if (mCanClick) {
                        // Example: down at 1000 ms and up at 1150 ms gives 150; with a 300 ms
                        // mClickTimeout and no move past the slop, that is a tap.
                        float time = ev.getEventTime() - ev.getDownTime();
                        if (!isMoved && time < mClickTimeout) {
                            onUp(true);
                        } else {
                            onUp(false);
                        }
                    } else {
                        onUp(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCanAdsorbMove) {
                        if (mCanTouch && isMoved) {
                            // 调用updatePosition方法更新浮动窗口的位置
                            mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                            onDrag();
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the view's own onTouchEvent. Moves and the up
            // event reach this listener only if that handler consumes the down.
            return false;
        }
    };

    /**
     * The static sCurrentState holds one of these values and is shared by every instance.
     */
    public enum FloatState {
        INACTIVE_STATE, FOLDMENU_STATE, UNFOLDMENU_STATE, ADSORB_STATE
    }

    //positions points
    public enum Location implements Proguard {
        LEFT_TOP,
        LEFT_EDGE,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_EDGE,
        RIGHT_BOTTOM
    }

    //左，右位置
    public enum Direction implements Proguard {
        LEFT, RIGHT
    }

    /**
     * FloatService implements this listener and stops itself on close, ignoring the stat code.
     */
    interface FloatViewListener {

        void onFloatViewClose(int statCode);

    }

}
