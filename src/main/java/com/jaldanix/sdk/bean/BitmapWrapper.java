/*
 * Pairs a bitmap with a timestamp. The class sets neither field, so lastUpdateTime is 0 and bitmap
 * is null until a caller stores them, and age checks must allow for 0.
 */
package com.jaldanix.sdk.bean;

import android.graphics.Bitmap;

/**
 * A cached bitmap and the time it was last stored.
 */
public class BitmapWrapper {

    private Bitmap bitmap;
    private long lastUpdateTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
