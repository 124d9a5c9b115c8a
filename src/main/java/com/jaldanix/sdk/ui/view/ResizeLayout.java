/*
 * Adds nothing to LinearLayout but a name. Its only constructor is the two-argument one that
 * layout inflation calls, so code that creates it must pass attrs as well.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the base activity and fragment screens; its children stack as the XML's
 * android:orientation says.
 */
public class ResizeLayout extends LinearLayout {
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
