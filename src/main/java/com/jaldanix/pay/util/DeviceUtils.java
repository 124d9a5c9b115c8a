/*
 * Both methods return DeviceInfoUtil's answers unchanged, so pay requests and sdk code report the
 * same device id and name.
 */
package com.jaldanix.pay.util;

import android.content.Context;

import com.jaldanix.sdk.util.DeviceInfoUtil;

/**
 * The device values the pay requests send, read by com.jaldanix.sdk.util.DeviceInfoUtil.
 */
public class DeviceUtils {

	public static String getDeviceId(Context context) {
		return DeviceInfoUtil.getDeviceId(context);
	}

	public static String getDeviceName() {
		return DeviceInfoUtil.getDeviceName();
	}
}
