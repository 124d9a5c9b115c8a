/*
 * Callbacks the floating view raises on init, drag and release.
 */
package com.jaldanix.sdk.floatwindow;

interface FloatViewListener{

	public void onInit();
	public void onDrag();
	public void onUp(boolean clickEvent);
}
