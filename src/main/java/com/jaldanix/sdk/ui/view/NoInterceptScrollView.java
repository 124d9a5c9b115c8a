/*
 * ScrollView that never intercepts touch events meant for its children. Touches go to the children
 * first, and it scrolls only from events that no child consumes.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoInterceptScrollView extends ScrollView {
    public NoInterceptScrollView(Context context) {
        this(context, null);
    }

    public NoInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no interception, the ScrollView scrolls only when no child consumes the touch-down,
        // so a child that handles its own gestures keeps them.
        return false;
    }
}
