package com.raltaria.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewPropertyProxy extends Animation {

    /**
     * Indicates whether the current OS version is lower than Honeycomb (3.0).
     */
    public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK)
            .intValue() < Build.VERSION_CODES.HONEYCOMB;

    private static final WeakHashMap<View, ViewPropertyProxy> proxyCache = new WeakHashMap<View, ViewPropertyProxy>();

    public static ViewPropertyProxy of(View view) {
        ViewPropertyProxy retval = proxyCache.get(view);

        if (retval == null || retval != view.getAnimation()) {
            retval = new ViewPropertyProxy(view);
            proxyCache.put(view, retval);
        }

        return retval;
    }

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

    private boolean pivotSet;

    private float mAlpha = 1.0f;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotation;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;

    private final RectF boundsBefore = new RectF();
    private final RectF boundsAfter = new RectF();
    private final Matrix transformMatrix = new Matrix();

    private ViewPropertyProxy(View view) {
        setDuration(0);
        setFillAfter(true);

        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            final View view = viewRef.get();

            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        if (pivotSet == false || this.pivotX != pivotX) {
            saveBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateUnion();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (pivotSet == false || this.pivotY != pivotY) {
            saveBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateUnion();
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            saveBounds();
            this.rotation = rotation;
            invalidateUnion();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            saveBounds();
            this.rotationX = rotationX;
            invalidateUnion();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            saveBounds();
            this.rotationY = rotationY;
            invalidateUnion();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveBounds();
            this.scaleX = scaleX;
            invalidateUnion();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveBounds();
            this.scaleY = scaleY;
            invalidateUnion();
        }
    }

    public int getScrollX() {
        final View view = viewRef.get();
        if (view == null) {
            return 0;
        }

        return view.getScrollX();
    }

    public void setScrollX(int value) {
        final View view = viewRef.get();
        if (view != null) {
            view.scrollTo(value, view.getScrollY());
        }
    }

    public int getScrollY() {
        final View view = viewRef.get();
        if (view == null) {
            return 0;
        }

        return view.getScrollY();
    }

    public void setScrollY(int value) {
        final View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), value);
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveBounds();
            this.translationX = translationX;
            invalidateUnion();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateUnion();
        }
    }

    public float getX() {
        final View view = viewRef.get();

        if (view == null) {
            return 0f;
        }

        return view.getLeft() + translationX;
    }

    public void setX(float x) {
        final View view = viewRef.get();

        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public float getY() {
        final View view = viewRef.get();

        if (view == null) {
            return 0f;
        }

        return view.getTop() + translationY;
    }

    public void setY(float y) {
        final View view = viewRef.get();

        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void saveBounds() {
        final View view = viewRef.get();

        if (view != null) {
            calculateBounds(boundsBefore, view);
        }
    }

    private void invalidateUnion() {
        final View view = viewRef.get();

        if (view != null && view.getParent() != null) {
            final RectF after = boundsAfter;

            calculateBounds(after, view);
            after.union(boundsBefore);

            ((View) view.getParent()).invalidate(
                    (int) Math.floor(after.left),
                    (int) Math.floor(after.top),
                    (int) Math.ceil(after.right),
                    (int) Math.ceil(after.bottom));
        }
    }

    private void calculateBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        final Matrix matrix = transformMatrix;

        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }

        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void buildMatrix(Matrix matrix, View view) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float px = pivotSet ? pivotX : width / 2f;
        final float py = pivotSet ? pivotY : height / 2f;
        final float rx = rotationX;
        final float ry = rotationY;
        final float deg = rotation;

        if (rx != 0f || ry != 0f || deg != 0f) {
            final Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            c.rotateZ(-deg);
            c.getMatrix(matrix);
            c.restore();
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        final float sx = scaleX;
        final float sy = scaleY;

        if (sx != 1f || sy != 1f) {
            matrix.postScale(sx, sy);
            matrix.postTranslate(-(px / width) * ((sx * width) - width),
                    -(py / height) * ((sy * height) - height));
        }

        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final View view = viewRef.get();

        if (view != null) {
            t.setAlpha(mAlpha);
            buildMatrix(t.getMatrix(), view);
        }
    }
}
