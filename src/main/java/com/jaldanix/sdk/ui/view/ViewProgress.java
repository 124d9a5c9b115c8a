/*
 * ImageView that animates its own drawable. The no-argument startAnimation overload builds the
 * spin and hands it to View.startAnimation.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading indicator: startAnimation() spins the image without end, stopAnimation() stops it.
 */
public class ViewProgress extends ImageView {
    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        // The pivot is at half the view's width and height, so the image turns about its centre.
        // Linear timing makes each 1000 ms turn run at an even speed, and calling again replaces
        // the running spin.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
