/*
 * Manages the overlay windows around the floating icon: the icon's root view with three bubble
 * backgrounds, two spread-menu windows (left and right) and six message windows, one per side and
 * corner position. The constructor inflates them and adds the menu and message windows to the
 * WindowManager up front; later calls only toggle visibility, move them with updateViewLayout and
 * animate their content with nineoldandroids animators. Spreading and folding animate the menu
 * content's padding, and folding hands state and touch back to the FloatView when it ends. Showing
 * and hiding a message sets the flag read by isExpanded, while bubble and adsorb animations run on
 * the icon itself.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.FloatState;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.FloatViewListener;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Location;
import com.jaldanix.sdk.floatwindow.AdsorbState.BitmapCropper;
import com.jaldanix.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 浮点显示/隐藏消息内容容器
 */
public class FloatViewLayer extends AbstractWindowView {
    /**
     * The two spread layers and six message layers are separate overlay windows. All are added in
     * the constructor, then shown or hidden by visibility until removeMenuViews or
     * releaseResources detaches them.
     */
    private ViewGroup spreadLeftLayer;
    private ViewGroup spreadRightLayer;

    private ViewGroup messageRightLayer;
    private ViewGroup messageLeftLayer;
    private ViewGroup messageRightTopLayer;
    private ViewGroup messageRightBottomLayer;
    private ViewGroup messageLeftTopLayer;
    private ViewGroup messageLeftBottomLayer;

    /**
     * Views inside rootView that remindNewMessage scales and fades; stopBubbleAnimation hides them
     * again.
     */
    private View bubbleBg1;
    private View bubbleBg2;
    private View bubbleBg3;

    /**
     * Points into whichever spread layer showSpreadLayer last showed; spreadMenu and foldMenu
     * animate its padding.
     */
    private SpreadLinearLayout spreadContent;
    private FloatView floatView;

    private WindowManager.LayoutParams spreadLayoutParams;
    /**
     * Both objects are shared: each spread window uses spreadLayoutParams and all six message
     * windows use messageLayoutParams, so changing a field affects whichever window is next
     * updated with it.
     */
    private WindowManager.LayoutParams messageLayoutParams;

    /**
     * Set when showMessage or hideMessage starts, not when its animation ends.
     */
    private boolean expanded;

    /**
     * Static, so the measured width is shared by every instance and is measured again only while
     * it is still zero.
     */
    private static int spreadWidth;

    /**
     * Read once in init, so these values do not change after construction.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * bubbleAnimators holds the three sets of the current bubble run; pulseAnimators holds looping
     * sets from showNewMessageTip until hideNewMessageTip cancels them.
     */
    private List<AnimatorSet> bubbleAnimators = new ArrayList<AnimatorSet>();
    private List<AnimatorSet> pulseAnimators = new ArrayList<AnimatorSet>();
    /**
     * Counts finished bubble sets; onBubbleAnimationEnd resets it to zero on the third.
     */
    private AtomicInteger bubbleEndCount = new AtomicInteger();

    public FloatViewLayer(FloatView floatView, Context context,
                          WindowManager wm, Direction drt, float directionY,
                          FloatViewListener listener) {
        // Order matters: init must run first because initLayoutParams reads the screen size it
        // stores and the layer setup uses its window manager; postInitMessage runs last, once
        // every window exists.
        init(floatView, context, wm, listener);
        initLayoutParams(drt, directionY);
        initSpreadLayers(context);
        initMessageLayers(context);
        postInitMessage();
    }

    private void initSpreadLayers(Context context) {
        spreadLayoutParams = new WindowManager.LayoutParams();
        spreadLayoutParams.format = PixelFormat.RGBA_8888;
        spreadLayoutParams.type = LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind the overlay.
        spreadLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        spreadLayoutParams.width = LayoutParams.WRAP_CONTENT;
        spreadLayoutParams.height = LayoutParams.WRAP_CONTENT;

        // 父窗口
        spreadRightLayer = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(
                        ResourceUtils.getLayoutId(context,
                                "lib_view_floatview_spread_right"), null);
        // Both spread windows are added here and afterwards only shown or hidden by visibility in
        // showSpreadLayer and finishFold.
        windowManager.addView(spreadRightLayer, spreadLayoutParams);

        spreadLeftLayer = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(
                        ResourceUtils.getLayoutId(context,
                                "lib_view_floatview_spread_left"), null);
        windowManager.addView(spreadLeftLayer, spreadLayoutParams);
    }

    private void initMessageLayers(Context context) {
        messageLayoutParams = new WindowManager.LayoutParams();
        messageLayoutParams.format = PixelFormat.RGBA_8888;
        messageLayoutParams.type = LayoutParams.TYPE_PHONE;
        messageLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // Every message window gets the same fixed box of 215 by 50 dp, converted with
        // DensityUtil.dpToPx.
        messageLayoutParams.width = DensityUtil.dpToPx(context, 215);
        messageLayoutParams.height = DensityUtil.dpToPx(context, 50);

        messageLeftLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        windowManager.addView(messageLeftLayer, messageLayoutParams);

        messageRightLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
        windowManager.addView(messageRightLayer, messageLayoutParams);

        messageLeftTopLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
        windowManager.addView(messageLeftTopLayer, messageLayoutParams);
        messageLeftBottomLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
        windowManager.addView(messageLeftBottomLayer, messageLayoutParams);

        messageRightTopLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
        windowManager.addView(messageRightTopLayer, messageLayoutParams);
        messageRightBottomLayer = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
        windowManager.addView(messageRightBottomLayer, messageLayoutParams);
    }

    /**
     * Builds one bubble pulse: scale goes from 1 to propValue horizontally and heightPropValue
     * vertically while alpha goes 0, alphaValue, 0.8, all with the same duration and delay. Its
     * end listener feeds onBubbleAnimationEnd, which counts finished sets.
     */
    private AnimatorSet createBubbleAnimator(View object, float propValue, float heightPropValue, float alphaValue, int duration, long delay) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(object, "scaleX", 1.0f, propValue);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(object, "scaleY", 1.0f, heightPropValue);
        ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(object, "alpha", 0f, alphaValue, 0.8f);
        configureAnimator(oaScaleX, duration, delay);
        configureAnimator(oaScaleY, duration, delay);
        configureAnimator(oaAlpha, duration, delay);
        animatorSet.playTogether(oaScaleX, oaScaleY, oaAlpha);

        animatorSet.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        onBubbleAnimationEnd();
                        super.onAnimationEnd(animation);
                    }
                });

        return animatorSet;
    }

    /**
     * Only stores gravity and offsets in the shared messageLayoutParams; a window moves once these
     * params are passed to updateViewLayout.
     */
    private void setMessageLayoutParams(int gravity, int x, int y) {
        messageLayoutParams.gravity = gravity;
        messageLayoutParams.x = x;
        messageLayoutParams.y = y;
    }

    /**
     * A restarting 1000 ms loop with no repeat limit, so such an animator runs until it is
     * cancelled.
     */
    private void setupLoop(ObjectAnimator oa) {
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.RESTART);
        oa.setDuration(1000);
    }

    private void configureAnimator(ObjectAnimator animator, int duration, long delay) {
        animator.setDuration(duration);
        animator.setStartDelay(delay);
    }

    /**
     * 初始化窗口布局参数
     */
    private void initLayoutParams(Direction drt, float directionY) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = LayoutParams.TYPE_PHONE;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // x is the screen width for RIGHT and 0 otherwise; with TOP|LEFT gravity it is measured
        // from the left edge.
        layoutParams.x = drt == Direction.RIGHT ? screenWidth : 0;
        // directionY is a fraction of screen height; any value outside (0, 1] puts the window at
        // the top.
        // Example: screenHeight 1920 and directionY 0.25 give y 480.
        if (directionY <= 0 || directionY > 1.0f) {
            layoutParams.y = 0;
        } else {
            layoutParams.y = (int) (screenHeight * directionY);
        }
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
    }

    private void init(FloatView floatView, Context context, WindowManager wm,
                      FloatViewListener listener) {
        this.floatView = floatView;
        // The application context is kept for later resource lookups, while the given context is
        // still used for inflation below.
        mContext = context.getApplicationContext();
        windowManager = wm;

        // 获取手机屏幕宽度
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // 获取手机屏幕的高度
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // rootView is inflated here and returned from getRootView; the three bubble backgrounds
        // are looked up inside it.
        this.rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview"), null);
        bubbleBg1 = rootView.findViewById(ResourceUtils.getResourceId(context, "floatViewBg1", "id"));
        bubbleBg2 = rootView.findViewById(ResourceUtils.getResourceId(context, "floatViewBg2", "id"));
        bubbleBg3 = rootView.findViewById(ResourceUtils.getResourceId(context, "floatViewBg3", "id"));
    }

    /**
     * Picks the message window next to the icon. In the inactive and fold-menu states only the
     * direction counts, giving the left or right window; otherwise the adsorb location picks one
     * of six, for example RIGHT_BOTTOM gives messageRightBottomLayer. Any other location leaves
     * null, which collapse checks for.
     */
    private ViewGroup getMessageLayer(Direction drt) {
        ViewGroup messageLayer = null;
        if (FloatView.sCurrentState == FloatState.INACTIVE_STATE || FloatView.sCurrentState == FloatState.FOLDMENU_STATE) {
            if (drt == Direction.RIGHT) {
                messageLayer = messageRightLayer;
            } else {
                messageLayer = messageLeftLayer;
            }
        } else {
            Location location = floatView.getAdsorbState().getLocation();
            if (location == Location.LEFT_TOP) {
                messageLayer = messageLeftTopLayer;
            } else if (location == Location.LEFT_EDGE) {
                messageLayer = messageLeftLayer;
            } else if (location == Location.LEFT_BOTTOM) {
                messageLayer = messageLeftBottomLayer;
            } else if (location == Location.RIGHT_TOP) {
                messageLayer = messageRightTopLayer;
            } else if (location == Location.RIGHT_EDGE) {
                messageLayer = messageRightLayer;
            } else if (location == Location.RIGHT_BOTTOM) {
                messageLayer = messageRightBottomLayer;
            }
        }

        return messageLayer;
    }

    private void stopBubbleAnimation() {
        // Listeners are removed before cancel so that cancelling delivers no more end callbacks to
        // onBubbleAnimationEnd and the counter stays untouched.
        for (AnimatorSet animatorSet : bubbleAnimators) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        bubbleAnimators.clear();

        bubbleBg1.setVisibility(View.GONE);
        bubbleBg2.setVisibility(View.GONE);
        bubbleBg3.setVisibility(View.GONE);
    }

    /**
     * Each of the three sets calls this once when it ends, and only the third call stops and hides
     * the bubbles. With the durations in remindNewMessage (2000, 1000 and 500 ms, no delay) the
     * third to end is the 2000 ms set, about two seconds after start.
     */
    private void onBubbleAnimationEnd() {
        bubbleEndCount.incrementAndGet();
        if (bubbleEndCount.get() == 3) {
            bubbleEndCount.set(0);
            stopBubbleAnimation();
        }
    }

    private void postInitMessage() {
        // sendMessage only enqueues MESSAGE_NEW_TIP, so the float view's handler processes it
        // later on its own looper.
        floatView.getHandler().sendMessage(floatView.getHandler().obtainMessage(AbstractFloatView.MESSAGE_NEW_TIP));
    }

    /**
     * Runs when the fold animation ends: both spread windows are hidden, the state returns to the
     * active fold menu and touch is allowed again, undoing the setCanTouch(false) made when a
     * click started the spread.
     */
    private void finishFold() {
        spreadLeftLayer.setVisibility(View.GONE);
        spreadRightLayer.setVisibility(View.GONE);
        floatView.setState(floatView.getActiveFoldMenuState());
        floatView.setCanTouch(true);
    }

    private void showSpreadLayer(Direction drt) {
        ViewGroup layer;
        if (drt == Direction.RIGHT) {
            layer = spreadRightLayer;
        } else {
            layer = spreadLeftLayer;
        }
        layer.setVisibility(View.VISIBLE);

        // With RIGHT gravity and x 0 the window sits flush on the right edge, with LEFT flush on
        // the left; y copies the icon window's y so the menu lines up with the icon.
        spreadLayoutParams.gravity = drt == Direction.RIGHT ? Gravity.RIGHT | Gravity.TOP : Gravity.LEFT | Gravity.TOP;
        spreadLayoutParams.x = 0;
        spreadLayoutParams.y = layoutParams.y;

        windowManager.updateViewLayout(layer, spreadLayoutParams);
        windowManager.updateViewLayout(rootView, layoutParams);
        // Looked up in the chosen layer each time, so later padding animations act on the menu
        // that is now visible.
        spreadContent = (SpreadLinearLayout) layer.findViewById(ResourceUtils.getViewId(mContext, "spread_content"));
    }

    private Animator hideMessage(final View messageView) {

        AnimatorSet animatorSet = new AnimatorSet();
        // Cleared at the start, so isExpanded already reports false during the 300 ms hide.
        expanded = false;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(messageView, "alpha", 1, 0);
        // Scale animators with one value start from the view's current scale and shrink it to 0.1.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(messageView, "scaleX", 0.1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(messageView, "scaleY", 0.1f);

        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        // After the fade, the parent of messageView is set to GONE.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                ((View) messageView.getParent()).setVisibility(View.GONE);
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();

        return animatorSet;
    }

    private Animator showMessage(final View messageView) {

        AnimatorSet animatorSet = new AnimatorSet();
        expanded = true;
        // Alpha goes from its current value to 1 and scale grows from 0 to 1 over 200 ms; the
        // parent is made visible when that ends.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(messageView, "alpha", 1);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(messageView, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(messageView, "scaleY", 0, 1);

        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                ((View) messageView.getParent()).setVisibility(View.VISIBLE);
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();

        return animatorSet;
    }

    public void startAdsorbAnimation(View floatingView, float xFrom,
                              float xTo, float yFrom, float yTo, final BitmapCropper cropper) {
        // Moves the icon view by the given from/to offsets over 500 ms; fillAfter is false, so the
        // offset is dropped when the animation ends.
        TranslateAnimation translateAnim = new TranslateAnimation(xFrom, xTo,
                yFrom, yTo);
        translateAnim.setDuration(500);
        translateAnim.setFillAfter(false);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the normal logo bitmap is cropped by the given cropper, set as the
                // icon background, and the float view moves to a new AdsorbState.
                Bitmap bitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), ResourceUtils.getDrawableId(mContext, "lib_floatview_logo_normal"));
                Bitmap cropBitmap = cropper.crop(bitmap);
                Drawable drawable = new BitmapDrawable(mContext.getResources(), cropBitmap);
                floatView.getFloatView().setBackgroundDrawable(drawable);
                floatView.setState(new AdsorbState(floatView));
            }
        });

        floatingView.startAnimation(translateAnim);
    }

    /**
     * Starts one looping pulse per view in the local list, scaling both axes through 1, 1.2, 1,
     * 2.02, 1 each second, and keeps each set in pulseAnimators so hideNewMessageTip can stop it.
     */
    public void showNewMessageTip() {
        List<View> views = new ArrayList<View>(2);
        for (View messageView : views) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator pulseScaleXAnim = ObjectAnimator.ofFloat(messageView, "scaleX", 1.0f, 1.2f, 1.0f, 2.02f, 1.0f);
            ObjectAnimator pulseScaleYAnim = ObjectAnimator.ofFloat(messageView, "scaleY", 1.0f, 1.2f, 1.0f, 2.02f, 1.0f);
            setupLoop(pulseScaleXAnim);
            setupLoop(pulseScaleYAnim);
            animatorSet.play(pulseScaleXAnim).with(pulseScaleYAnim);
            animatorSet.start();

            pulseAnimators.add(animatorSet);
        }
    }

    /**
     * These sets have no listeners, so cancel only stops the loops; clearing the list lets a later
     * showNewMessageTip start fresh.
     */
    public void hideNewMessageTip() {
        for (AnimatorSet pulse : pulseAnimators) {
            pulse.cancel();
        }

        pulseAnimators.clear();
    }

    public void remindNewMessage() {
        // Drops the previous run's sets before building three new ones; all three start with no
        // delay right after the bubbles are made visible.
        bubbleAnimators.clear();
        bubbleAnimators.add(createBubbleAnimator(bubbleBg1, 1.7f, 1.7f, 0.9f, 2000, 0));
        bubbleAnimators.add(createBubbleAnimator(bubbleBg2, 1.7f, 1.7f, 0.8f, 1000, 0));
        bubbleAnimators.add(createBubbleAnimator(bubbleBg3, 1.7f, 1.7f, 0.7f, 500, 0));
        bubbleBg1.setVisibility(View.VISIBLE);
        bubbleBg2.setVisibility(View.VISIBLE);
        bubbleBg3.setVisibility(View.VISIBLE);

        for (AnimatorSet animatorSet : bubbleAnimators) {
            animatorSet.start();
        }
    }

    public void removeMenuViews() {
        // getParent is non-null only while the view is attached, so repeated calls skip windows
        // already removed; removeViewImmediate detaches synchronously.
        if (spreadLeftLayer.getParent() != null) {
            windowManager.removeViewImmediate(spreadLeftLayer);
        }

        if (spreadRightLayer.getParent() != null) {
            windowManager.removeViewImmediate(spreadRightLayer);
        }
    }

    /**
     * Detaches the six message windows the same way; the spread windows are removed only by
     * removeMenuViews, so a full teardown needs both methods.
     */
    public void releaseResources() {
        if (messageLeftLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftLayer);
        }

        if (messageRightLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageRightLayer);
        }

        if (messageLeftTopLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftTopLayer);
        }

        if (messageLeftBottomLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftBottomLayer);
        }

        if (messageRightTopLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageRightTopLayer);
        }

        if (messageRightBottomLayer.getParent() != null) {
            windowManager.removeViewImmediate(messageRightBottomLayer);
        }
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public void collapse() {
        // The window is chosen from the controller's current direction and the float view's state,
        // then its message_content view is hidden.
        ViewGroup messageLayer = getMessageLayer(FloatController.getInstance().getDirection());
        if (messageLayer != null) {
            hideMessage(messageLayer.findViewById(ResourceUtils.getViewId(mContext, "message_content")));
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    public void spreadMenu(Direction drt) {
        // Measured lazily from the left spread window; before layout its width is 0 and a later
        // call measures again. Example: a width of 240 px makes the padding go from -240 to 0,
        // sliding the content in from the edge.
        if (spreadWidth == 0) {
            spreadWidth = spreadLeftLayer.getWidth();
        }
        showSpreadLayer(drt);

        floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(mContext, "lib_floatview_logo_press"));
        // LEFT animates paddingRight and RIGHT animates paddingLeft; ObjectAnimator.ofInt calls
        // the setter of that name on spreadContent for each frame.
        ObjectAnimator anim = ObjectAnimator.ofInt(spreadContent,
                drt == Direction.LEFT ? "paddingRight" : "paddingLeft", new int[]{
                -spreadWidth, 0});

        anim.setDuration(500);
        anim.start();
    }

    /**
     * Reverse of spreadMenu: padding goes from 0 to -spreadWidth, then finishFold runs. Relies on
     * spreadContent and spreadWidth set by an earlier spreadMenu.
     */
    public void foldMenu(Direction drt) {
        ObjectAnimator anim = ObjectAnimator.ofInt(spreadContent,
                drt == Direction.LEFT ? "paddingRight" : "paddingLeft", new int[]{
                0, -spreadWidth});
        anim.setDuration(500);
        anim.start();

        // finishFold runs once the 500 ms animation ends, resetting state and touch.
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                finishFold();
            }
        });
    }
}
