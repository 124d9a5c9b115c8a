/*
 * Forwards only the XML constructor, so it behaves exactly as the sdk ResizeLayout, a
 * LinearLayout.
 */
package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay screens' root layout; the sdk's ResizeLayout serves both packages.
 */
public class ResizeLayout extends com.jaldanix.sdk.ui.view.ResizeLayout {
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
