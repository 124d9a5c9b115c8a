/*
 * State of the float view while its menu is spread. Entering it shows the pressed logo, sends
 * message 3, and queues an automatic fold after 10 seconds as handler message 0. A drag cancels
 * that fold, a clickable release folds at once, and a non-clickable release queues the 10-second
 * fold again.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * 展开菜单状态
 */
public class UnfoldMenuState implements FloatViewListener {
    private AbstractFloatView floatView;
	private Handler mHandler;

	UnfoldMenuState(AbstractFloatView floatView) {
		this.floatView = floatView;
		this.mHandler = this.floatView.getHandler();
	}

	@Override
	public void onInit() {
		floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
		// Drops any queued message 5 before the state takes effect.
		mHandler.removeMessages(5);
		mHandler.sendMessage(mHandler.obtainMessage(3));
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0, foldRunnable), 10000L);
		AbstractFloatView.sCurrentState = AbstractFloatView.FloatViewState.UNFOLDMENU_STATE;
	}
	
	/**
	 * Returns to the fold-menu state, re-enables touch and folds the menu; it travels as the obj
	 * of message 0.
	 */
	private Runnable foldRunnable = new Runnable() {
		@Override
		public void run() {
			floatView.setState(floatView.getActiveFoldMenuState());
			floatView.setCanTouch(true);
			floatView.fold();
		}
	};

	@Override
	public void onDrag() {
		// Removes every queued message 0, so the menu stays open while it is dragged.
		mHandler.removeMessages(0);
	}

	@Override
	public void onUp(boolean isClickable) {
		if (isClickable) {
			mHandler.sendMessage(mHandler.obtainMessage(3));
			// Cancels the pending auto-fold before folding directly, so the fold runs only once.
			mHandler.removeMessages(0);
			floatView.fold();
		} else {
			floatView.getHandler().sendMessageDelayed(floatView.getHandler().obtainMessage(0, foldRunnable), 10000L);
		}
	}
}
