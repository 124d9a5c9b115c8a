/*
 * A thin dotted vertical divider for a LinearLayout that also implements FloatButtonAction:
 * performAction does nothing and isAvailable always returns true.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldanix.sdk.common.ResourceUtils;

public class SeparatorView extends View implements FloatButtonAction {
	public SeparatorView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// 2 px wide and as tall as its parent. Margins are in pixels, not dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = 4;
		lp.bottomMargin = 0;
		setLayoutParams(lp);
		setBackgroundResource(ResourceUtils.getDrawableId(context, "lib_seperate_line_port_dot"));
		setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping the divider has no effect.
	 */
	@Override
	public void performAction() {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
