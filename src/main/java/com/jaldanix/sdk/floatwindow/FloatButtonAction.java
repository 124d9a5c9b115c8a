/*
 * Contract for float-window buttons: an availability check and a tap action.
 */
package com.jaldanix.sdk.floatwindow;

public interface FloatButtonAction {
	public void performAction();
	public boolean isAvailable();
}
