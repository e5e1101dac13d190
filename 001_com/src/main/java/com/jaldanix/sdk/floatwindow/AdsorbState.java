/*
 * Edge-docked state of the float view, plus six cropper strategies that cut the docked logo bitmap
 * to one half. On entry it re-enables clicks and touch and records ADSORB_STATE. On a drag or
 * release it first collapses an expanded group; a drag then moves to the active fold state, and a
 * click moves to the active unfold state and spreads the menu. Each cropper also writes the shared
 * location field, so getLocation reports whichever crop ran last.
 */
package com.jaldanix.sdk.floatwindow;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jaldanix.sdk.util.DensityUtil;

/**
 * 吸边状态
 */
public class AdsorbState implements FloatViewCallback {
    private AbstractFloatView floatView;
    private Handler mHandler;
    private BitmapCropper leftTopCrop;
    private BitmapCropper leftBottomCrop;
    private BitmapCropper leftEdgeCrop;
    private BitmapCropper rightTopCrop;
    private BitmapCropper rightBottomCrop;
    private BitmapCropper rightEdgeCrop;
    /**
     * Null until some cropper's crop runs; it is set as a side effect of cropping, not by the
     * touch callbacks.
     */
    private AbstractFloatView.Location location;

    AdsorbState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.mHandler = this.floatView.getHandler();
        leftTopCrop = new LeftTopCrop();
        leftBottomCrop = new LeftBottomCrop();
        leftEdgeCrop = new LeftEdgeCrop();
        rightTopCrop = new RightTopCrop();
        rightBottomCrop = new RightBottomCrop();
        rightEdgeCrop = new RightEdgeCrop();
    }

    public BitmapCropper getLeftTopCrop() {
        return leftTopCrop;
    }

    public BitmapCropper getLeftBottomCrop() {
        return leftBottomCrop;
    }

    public BitmapCropper getLeftEdgeCrop() {
        return leftEdgeCrop;
    }

    public BitmapCropper getRightTopCrop() {
        return rightTopCrop;
    }

    public BitmapCropper getRightBottomCrop() {
        return rightBottomCrop;
    }

    public BitmapCropper getRightEdgeCrop() {
        return rightEdgeCrop;
    }

    public AbstractFloatView.Location getLocation() {
        return location;
    }

    @Override
    public void onDrag() {
        if (floatView.getFloatViewGroup().isExpanded()) {
            floatView.getFloatViewGroup().collapse();
        }
        // FloatView repeats the new-message reminder by resending MESSAGE_ANIMATOR_BTN, so the
        // reminder is cancelled before leaving the docked state.
        mHandler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        // 拖动事件，从吸边状态进入收叠状态
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onInit() {
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.ADSORB_STATE;
    }

    @Override
    public void onUp(boolean click) {
        if (floatView.getFloatViewGroup().isExpanded()) {
            floatView.getFloatViewGroup().collapse();
        }
        // Pending snap and state-change messages are cleared on every release. A release that is
        // not a click leaves the state unchanged.
        mHandler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
        mHandler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
        if (click) { // 点击事件，从吸边状态进入展开状态
            floatView.setState(floatView.getActiveUnfoldMenuState());
            floatView.setCanTouch(false);
            floatView.spread();
        }
    }

    /**
     * Turns the full logo bitmap into one slice. FloatView picks the implementation from the
     * docked side and the vertical zone.
     */
    interface BitmapCropper {
        Bitmap crop(Bitmap bitmap);
    }

    /**
     * Keeps the right half of the bitmap, limited to a top strip 20 dp high as converted by
     * DensityUtil.dip2px. If that height exceeds the bitmap's height, createBitmap throws
     * IllegalArgumentException.
     */
    public class LeftBottomCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.LEFT_BOTTOM;
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }

    /**
     * Right half at full height. For a 100x80 bitmap the region is x 50, y 0, 50 wide, 80 high.
     */
    public class LeftEdgeCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.LEFT_EDGE;
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());
        }
    }

    /**
     * Right half of a band that starts 10 px above the vertical middle and runs to the bottom. For
     * a 100x100 bitmap the region is x 50, y 40, 50 wide, 60 high, and 40 + 60 ends exactly at the
     * bottom edge.
     */
    public class LeftTopCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.LEFT_TOP;
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2 - 10, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 10);
        }
    }

    /**
     * Left half of the same 20 dp top strip that LeftBottomCrop takes.
     */
    public class RightBottomCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_BOTTOM;
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }

    /**
     * Left half at full height. For an odd width such as 101 each half is 50 px, so the middle
     * column is dropped.
     */
    public class RightEdgeCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_EDGE;
            return Bitmap. createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
        }
    }

    /**
     * Left half of the lower band that LeftTopCrop uses. A bitmap shorter than 20 px gives a
     * negative y, and createBitmap then throws IllegalArgumentException.
     */
    public class RightTopCrop implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap bitmap) {
            location = AbstractFloatView.Location.RIGHT_TOP;
            return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - 10, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 10);
        }
    }
}
