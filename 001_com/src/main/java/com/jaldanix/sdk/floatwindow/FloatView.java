/*
 * Concrete float window that owns a FloatViewLayer and drives all motion and timing from one
 * Handler. The onDrag, onInit and onUp callbacks go straight to the current mState, and the state
 * objects post codes back to mHandler. The handler slides the window toward a side or corner 20 px
 * every 5 ms, then starts the docking animation with an AdsorbState cropper picked by side and
 * vertical zone. When a horizontal slide ends, the side and vertical fraction it reached are
 * written to FloatController. destroyView removes the windows and cancels queued messages.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.jaldanix.sdk.Proguard;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;

public class FloatView extends AbstractFloatView implements Proguard {
    public static String URL_CONTENT;
    // 吸边系数
    private static final float ADSORB_COEFFICIENT = 1.5F;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * view. Codes: 0 runs the Runnable in obj; 1 slides to the nearer side; 2 repeats the
     * new-message reminder; 3 refreshes the tip, as does 4, which FloatViewLayer sends once its
     * windows exist; 5 plays the edge animation; 6 slides into a top
     * or bottom corner; 7 collapses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // States pass a Runnable here, so removeMessages(MESSAGE_STATE_CHANGE) cancels a
                // pending transition whichever state scheduled it.
                case MESSAGE_STATE_CHANGE:
                    if (msg != null && msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
                case MESSAGE_ADSORB:
                    // Touch and click stay off for the whole slide and come back only when the
                    // edge is reached, so a tap cannot interrupt the slide.
                    if (mCanAdsorbMove) {
                        setCanClick(false);
                        setCanTouch(false);
                        // The side follows x compared with half the width. On a 1080 px screen, x
                        // 540 goes left and x 541 goes right.
                        if (mCurrentX <= mScreenWidth / 2.0F) {
                            // Only the first step runs on this new Handler. The postDelayed call
                            // inside the Runnable belongs to mHandler, so later steps repost there
                            // every 5 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // x steps past the edge. From 50 it goes 30, 10, -10, and -10
                                    // is the last position laid out before the loop stops.
                                    if (mCurrentX > 0) {
                                        mCurrentX -= 20;
                                        mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                        postDelayed(this, 5L);
                                    } else {
                                        mCurrentDirection = Direction.LEFT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatController.getInstance().setDirection(mCurrentDirection);
                                        // Stored as a fraction: y 600 on a 2000 px screen saves
                                        // 0.3, which the next start multiplies back by the height.
                                        FloatController.getInstance().setDirectionY(mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10L);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Mirror of the left slide. It stops once x reaches or passes
                                    // the screen width, then records RIGHT.
                                    if (mCurrentX < mScreenWidth) {
                                        mCurrentX += 20;
                                        mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                        postDelayed(this, 5L);
                                    } else {
                                        mCurrentDirection = Direction.RIGHT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatController.getInstance().setDirection(mCurrentDirection);
                                        FloatController.getInstance().setDirectionY(mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10L);
                        }
                    }
                    break;
                case MESSAGE_ANIMATOR_BTN:
                    // While getNewMessage is true, the reminder repeats every
                    // OBTAIN_NEW_MESSAGE_BTN_DELAY and switches to the active fold state each
                    // time. Once getNewMessage is false, the chain stops.
                    if (getNewMessage()) {
                        getFloatViewGroup().remindNewMessage();
                        // Removing first keeps at most one reminder queued, even if this code
                        // arrives twice.
                        removeMessages(MESSAGE_ANIMATOR_BTN);
                        sendMessageDelayed(obtainMessage(MESSAGE_ANIMATOR_BTN), OBTAIN_NEW_MESSAGE_BTN_DELAY);
                        setState(mActiveFoldMenuState);
                    }
                    break;
                case MESSAGE_ANIMATOR_MESSAGE:
                case MESSAGE_NEW_TIP:
                    if (getNewMessage())
                        getFloatViewGroup().showNewMessageTip();
                    else
                        getFloatViewGroup().hideNewMessageTip();
                    break;
                case MESSAGE_CHANGE_ADSORB_STATE:
                    if (mCanAdsorbMove)
                        if (getFloatViewGroup().isExpanded()) {
                            // Docking waits while the group is expanded, rechecking after
                            // CHANGE_ADSORB_STATE_DELAY until the group has collapsed.
                            sendMessageDelayed(obtainMessage(MESSAGE_CHANGE_ADSORB_STATE), CHANGE_ADSORB_STATE_DELAY);
                        } else {
                            // Two bands first slide vertically into a corner: one near the top,
                            // and one from 192 to 48 px above the bottom. With a 60 px status bar
                            // and a 2000 px height, -60 < y < 84 or 1808 < y < 1952 takes this
                            // branch.
                            if (((mCurrentY > 0 - DensityUtil.getStatusBarHeight(mContext)) && (mCurrentY < 144.0F - DensityUtil.getStatusBarHeight(mContext))) || ((mCurrentY < mScreenHeight - 48.0F) && (mCurrentY > mScreenHeight - 192.0F))) {
                                sendEmptyMessage(MESSAGE_ADSORB_Y);
                            } else {
                                // Otherwise the view docks where it is, with input off during the
                                // animation. The side stored in FloatController and the vertical
                                // zone pick the offsets and the cropper: top when y <= -statusBar,
                                // bottom when y >= height - 48, and the edge crop in between.
                                setCanClick(false);
                                setCanTouch(false);
                                if (FloatController.getInstance().getDirection() == Direction.LEFT) {
                                    if (mCurrentY <= 0 - DensityUtil.getStatusBarHeight(mContext)) {
                                        getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, -40.0F, 0.0F, -40.0F, mAdsorbState.getLeftTopCrop());
                                    } else if (mCurrentY >= mScreenHeight - 48.0F) {
                                        getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, -20.0F, 0.0F, 20.0F, mAdsorbState.getLeftBottomCrop());
                                    } else
                                        getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, -40.0F, 0.0F, 0.0F, mAdsorbState.getLeftEdgeCrop());

                                } else if (mCurrentY <= 0 - DensityUtil.getStatusBarHeight(mContext)) {
                                    getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, 30.0F, 0.0F, -30.0F, mAdsorbState.getRightTopCrop());
                                } else if (mCurrentY >= mScreenHeight - 48.0F) {
                                    getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, 20.0F, 0.0F, 20.0F, mAdsorbState.getRightBottomCrop());
                                } else {
                                    getFloatViewGroup().startAdsorbAnimation(getFloatView(), 0.0F, 20.0F, 0.0F, 0.0F, mAdsorbState.getRightEdgeCrop());
                                }
                            }
                        }
                    break;
                case MESSAGE_ADSORB_Y:
                    if (mCanAdsorbMove) {
                        // The negated test is true when y <= -statusBar or y >= screen height. The
                        // view is then already at a vertical limit, so it docks without sliding.
                        if (!((mCurrentY > 0 - DensityUtil.getStatusBarHeight(mContext)) && !(mCurrentY >= mScreenHeight)))
                            mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
                        else {
                            setCanClick(false);
                            setCanTouch(false);
                            // The upper half slides up and the lower half slides down. When the
                            // limit is passed, the window is pinned to the exact corner, but
                            // mCurrentY keeps its overshot value, which still passes the top or
                            // bottom test in MESSAGE_CHANGE_ADSORB_STATE.
                            if (mCurrentY <= mScreenHeight / 2.0F) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCurrentY > 0 - DensityUtil.getStatusBarHeight(mContext)) {
                                            mCurrentY -= 20;
                                            mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                            postDelayed(this, 5L);
                                        } else {
                                            if (mCurrentX <= mScreenWidth / 2.0F)
                                                mFloatViewGroup.updatePosition(0, 0 - DensityUtil.getStatusBarHeight(mContext));
                                            else {
                                                mFloatViewGroup.updatePosition((int) mScreenWidth, 0 - DensityUtil.getStatusBarHeight(mContext));
                                            }
                                            mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
                                        }
                                    }
                                }, 10L);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCurrentY < mScreenHeight) {
                                            mCurrentY += 20;
                                            mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                                            postDelayed(this, 5L);
                                        } else {
                                            if (mCurrentX <= mScreenWidth / 2.0F)
                                                mFloatViewGroup.updatePosition(0, (int) mScreenHeight);
                                            else {
                                                mFloatViewGroup.updatePosition((int) mScreenWidth, (int) mScreenHeight);
                                            }
                                            mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
                                        }
                                    }
                                }, 10L);
                            }
                        }
                    }
                    break;
                case MESSAGE_DISMISS_MESSAGE:
                    // ActiveFoldMenuState.onDrag sends this, so an open group collapses as soon as
                    // a drag starts.
                    if (getFloatViewGroup().isExpanded())
                        getFloatViewGroup().collapse();
                    break;
            }
        }
    };

    public FloatView(Context context, Direction direction, float directionY, boolean canMoveAdsorb, FloatViewListener listener) {
        init(context, direction, directionY, canMoveAdsorb, listener);
        initStates();
    }

    /**
     * Screen size is read before the start position is derived from it, and both are set before
     * FloatViewLayer is built and given the touch listener.
     */
    private void init(Context context, Direction direction, float directionY, boolean canMoveAdsorb, FloatViewListener listener) {
        mContext = context;
        mCurrentDirection = direction;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A fixed 5 px touch slop. The click timeout is the platform pressed-state duration plus
        // the tap timeout.
        mTouchSlop = 5;
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        mCanAdsorbMove = canMoveAdsorb;
        mScreenWidth = windowManager.getDefaultDisplay().getWidth();
        mScreenHeight = windowManager.getDefaultDisplay().getHeight();
        // directionY 0.5 on a 1920 px high screen starts at y 960. LEFT starts at x 0, and any
        // other direction starts at the full screen width.
        mCurrentY = (int) (mScreenHeight * directionY);
        mCurrentX = (direction == Direction.LEFT ? 0 : (int) mScreenWidth);
        mFloatViewGroup = new FloatViewLayer(this, mContext, windowManager, mCurrentDirection, directionY, listener);
        mFloatViewGroup.getRootView().setOnTouchListener(mTouchListener);
    }

    @Override
    public void destroyView() {
        // Windows, menu views and resources are removed first. The queued codes are then
        // cancelled, so they do not run against the removed views.
        getFloatViewGroup().removeView();
        getFloatViewGroup().removeMenuViews();
        getFloatViewGroup().releaseResources();
        mHandler.removeMessages(MESSAGE_ADSORB);
        mHandler.removeMessages(MESSAGE_CHANGE_ADSORB_STATE);
        mHandler.removeMessages(MESSAGE_STATE_CHANGE);
        mHandler.removeMessages(MESSAGE_ANIMATOR_BTN);
        mHandler.removeMessages(MESSAGE_ANIMATOR_MESSAGE);
        mHandler.removeMessages(MESSAGE_NEW_TIP);
    }

    @Override
    protected void fold() {
        getFloatViewGroup().foldMenu(mCurrentDirection);
    }

    @Override
    protected View getFloatView() {
        // Looked up by resource name on each call. findViewById returns null when the root holds
        // no such view, and ActiveFoldMenuState.onInit checks for that.
        return mFloatViewGroup.getRootView().findViewById(ResourceUtils.getViewId(mContext, "jaldanix"));
    }

    @Override
    protected FloatViewLayer getFloatViewGroup() {
        return (FloatViewLayer) mFloatViewGroup;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onDrag() {
        // All three callbacks only delegate, so touch behaviour changes by swapping mState through
        // setState.
        mState.onDrag();
    }

    @Override
    public void onInit() {
        mState.onInit();
    }

    @Override
    public void onUp(boolean click) {
        mState.onUp(click);
    }

    @Override
    public void showFloatView() {
        // The window is added before onInit, so the state's delayed messages are armed only once
        // the view is on screen.
        super.showFloatView();
        onInit();
        getFloatViewGroup().showFloatView();
    }

    @Override
    protected void spread() {
        // An expanded group is collapsed first, so spreadMenu starts from the collapsed layout.
        if (getFloatViewGroup().isExpanded())
            getFloatViewGroup().collapse();
        getFloatViewGroup().spreadMenu(mCurrentDirection);
    }
}
