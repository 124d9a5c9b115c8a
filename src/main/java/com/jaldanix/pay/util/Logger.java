/*
 * Every method forwards unchanged to the sdk Logger, so tags, levels and the debug switch are
 * shared; calling setDebug from pay code changes sdk logging too.
 */
package com.jaldanix.pay.util;

/**
 * The pay module's names for com.jaldanix.sdk.util.Logger, which does the logging; setDebug is
 * its setDebugMode, so one switch serves both modules.
 */
public class Logger {

	public static void setDebug(boolean debug) {
		com.jaldanix.sdk.util.Logger.setDebugMode(debug);
	}

	public static void v(String tag, String msg) {
		com.jaldanix.sdk.util.Logger.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		com.jaldanix.sdk.util.Logger.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		com.jaldanix.sdk.util.Logger.e(tag, msg);
	}
}
