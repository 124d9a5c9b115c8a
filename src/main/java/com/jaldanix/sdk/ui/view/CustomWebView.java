/*
 * Extends WebView to watch touch gestures. The point where the finger goes down is recorded on
 * ACTION_DOWN and compared on ACTION_UP; a long enough rightward, mostly horizontal swipe calls
 * the go-back listener's finish. The scroll listener is notified on each touch-down and whenever
 * the page scrolls toward its top. Every event is still passed on to WebView, so normal page
 * handling is kept.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    // 手指按下时的x坐标
    private int startX;

    // 手指按下时的y坐标
    private int startY;

    private int mGoBackWidth;

    private IGoBackListener mGoBackListener;

    private IScrollListener mScrollListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Masking drops the pointer-index bits. Moves, cancels and other actions pass through
        // without tracking.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                // The scroll listener fires on each touch-down, not only on scrolls.
                callbackScrollListener();
                break;

            case MotionEvent.ACTION_UP: {
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                int distanceX = endX - startX;
                int distanceY = endY - startY;
                // Positive only when the horizontal travel exceeds the vertical travel.
                int distance = Math.abs(distanceX) - Math.abs(distanceY);
                // Needs a rightward swipe longer than mGoBackWidth that is more horizontal than
                // vertical; mGoBackWidth 0 turns it off. With mGoBackWidth 200, dx 250 and dy 40
                // finishes, dx -250 does not.
                if (mGoBackWidth > 0 && distanceX > mGoBackWidth && distance > 0 && mGoBackListener != null) {
                    mGoBackListener.finish();
                }

                // 需要在每次起始点重置
                startX = 0;
                startY = 0;
            }
            break;
        }
        // Always delegates, so taps and scrolling in the page keep working even after finish is
        // called.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the vertical scroll offset; a smaller value than before means the content moved
        // toward its top.
        if (t < oldt) {
            callbackScrollListener();
        }
    }

    private void callbackScrollListener() {
        if (mScrollListener != null) {
            mScrollListener.onScroll();
        }
    }

    /**
     * Compared against touch coordinates, so the value is in pixels. Zero or a negative value
     * disables the swipe.
     */
    public void setGobackWidth(int width) {
        mGoBackWidth = width;
    }

    public void setGoBackListener(IGoBackListener listener) {
        mGoBackListener = listener;
    }

    public void setScrollListener(IScrollListener listener) {
        mScrollListener = listener;
    }

    public interface IGoBackListener {
        void finish();
    }

    public interface IScrollListener {
        void onScroll();
    }
}
