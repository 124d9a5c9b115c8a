/*
 * Lazily created singleton that answers the pay module's questions about web pay, network state
 * and proxy. getInstance must run first, because it stores the context that every other method
 * passes to NetworkUtils or android.net.Proxy.
 */
package com.jaldanix.pay.util;

import android.content.Context;

import com.jaldanix.sdk.util.NetworkUtils;

import java.net.InetSocketAddress;

/**
 * Settings the pay module reads before it loads a page or sends a request. The network answers
 * come from com.jaldanix.sdk.util.NetworkUtils.
 */
public class PayConfigManager {

	private static PayConfigManager instance;

	private Context mContext;

	private PayConfigManager() {
	}

	/**
	 * One instance; it keeps the application context of the latest call.
	 */
	public static synchronized PayConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new PayConfigManager();
		}
		// Replaced on every call, but always with the application context, so no activity is held
		// after it closes.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * Payment goes through the web pay page.
	 */
	public boolean isWebPayEnabled() {
		return true;
	}

	/**
	 * As BaseResultAsyncTask.cancelIfOffline on the sdk side: the network is available.
	 */
	public boolean isLoggedIn() {
		return NetworkUtils.getInstance(mContext).isNetworkAvailable();
	}

	/**
	 * As AuthWebViewClient on the sdk side: pages load only while the network is available.
	 */
	public boolean isLoadAllowed() {
		return NetworkUtils.getInstance(mContext).isNetworkAvailable();
	}

	/**
	 * 1 wifi, 0 cellular, another ConnectivityManager type, or -1 when not connected.
	 */
	public int getNetworkType() {
		return NetworkUtils.getInstance(mContext).getNetworkType();
	}

	/**
	 * The proxy of the current APN, or null when it has none.
	 */
	public InetSocketAddress getProxyAddress() {
		String host = android.net.Proxy.getHost(mContext);
		if (host == null) {
			return null;
		}
		// createUnresolved skips the DNS lookup, so this never touches the network; host and port
		// both come from the current APN settings.
		return InetSocketAddress.createUnresolved(host, android.net.Proxy.getPort(mContext));
	}
}
