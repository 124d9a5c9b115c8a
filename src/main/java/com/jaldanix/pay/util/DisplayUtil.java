/*
 * Lets pay code convert dp to pixels with the same rounding the sdk screens use.
 */
package com.jaldanix.pay.util;

import android.content.Context;

import com.jaldanix.sdk.util.DensityUtil;

public class DisplayUtil {

	/**
	 * dp to pixels, as com.jaldanix.sdk.util.DensityUtil converts them.
	 */
	public static int dp2px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
