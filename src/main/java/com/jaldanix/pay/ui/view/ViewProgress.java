/*
 * Forwards only the XML constructor, so it spins and stops exactly as the sdk ViewProgress does.
 */
package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay title bar's spinner; the sdk's ViewProgress serves both packages.
 */
public class ViewProgress extends com.jaldanix.sdk.ui.view.ViewProgress {
	public ViewProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
