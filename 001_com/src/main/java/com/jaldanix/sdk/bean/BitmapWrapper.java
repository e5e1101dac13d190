/*
 * Pairs a Bitmap with a last-update timestamp. Both values are set only by callers, and
 * lastUpdateTime stays 0 until setLastUpdateTime is called.
 */
package com.jaldanix.sdk.bean;

import android.graphics.Bitmap;

public class BitmapWrapper {
    private Bitmap bitmap;
    private long lastUpdateTime;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "BitmapWrapper{" +
                "bitmap=" + bitmap +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
