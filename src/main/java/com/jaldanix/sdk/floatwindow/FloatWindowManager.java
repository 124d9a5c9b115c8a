/*
 * Process-wide holder of the floating window settings that starts and stops FloatService. start
 * copies a FloatWindowConfig into its fields, marks the window open, and starts the service with
 * those fields as intent extras. While the window is open, later startService calls send the
 * current fields again.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;

public class FloatWindowManager {
	private static FloatWindowManager instance;
	protected boolean mIsOpen;
	protected Direction direction;
	protected boolean mCanAdsorbMove;
	protected float directionY;

	/**
	 * Synchronized lazy creation. What is stored and returned is the result of
	 * DynamicFixManager.resolveFix on the new instance, and this happens only once.
	 */
	public static synchronized FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
			instance = DynamicFixManager.getInstance().resolveFix(instance);
		}
		return instance;
	}

	public void start(Context context, FloatWindowConfig floatWindowConfig) {
		this.mIsOpen = true;
		this.direction = floatWindowConfig.getDirection();
		this.directionY = floatWindowConfig.getDirectionY();
		this.mCanAdsorbMove = floatWindowConfig.isCanAdsorbMove();
		startService(context);
	}

	public void startService(Context context) {
		// Does nothing before start or after a forced stop.
		if (this.mIsOpen) {
			Intent intent = new Intent(context, FloatService.class);
			// DIRECTION, DIRECTION_Y and CAN_ADSORB_MOVE are the extra keys the service has to
			// read.
			intent.putExtra("DIRECTION", this.direction);
			intent.putExtra("DIRECTION_Y", this.directionY);
			intent.putExtra("CAN_ADSORB_MOVE", this.mCanAdsorbMove);
			context.startService(intent);
		}
	}

	public void stop(Context context, boolean forceStop) {
		if (this.mIsOpen) {
			Intent intent = new Intent(context, FloatService.class);
			context.stopService(intent);
			// With forceStop true, mIsOpen becomes false, so startService does nothing until
			// start runs again. With false it stays true, and startService can restart the window
			// with the same settings.
			this.mIsOpen = forceStop ? !this.mIsOpen : this.mIsOpen;
		}
	}

	public boolean isOpen() {
		return this.mIsOpen;
	}

	/**
	 * Changes only the stored value: a running window gets it on the next startService, and
	 * FloatMenuController.cancelAnimation reads it through getDirection.
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setDirectionY(float directionY) {
		this.directionY = directionY;
	}

	public float getDirectionY() {
		return this.directionY;
	}

	public Direction getDirection() {
		return this.direction;
	}
}
