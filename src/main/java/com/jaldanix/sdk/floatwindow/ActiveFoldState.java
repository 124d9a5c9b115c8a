/*
 * Handles the floating logo while it is active and folded. On init it shows the pressed logo and
 * queues a return to the inactive state after 2 seconds. A click unfolds the menu. A release after
 * a drag queues the side slide and the same timeout. All timing goes through the float view's
 * handler, whose message 0 runs the Runnable it carries.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

public class ActiveFoldState implements FloatViewListener {

	private Handler mHandler;
	
	private AbstractFloatView floatView;
	
	/**
	 * Posted as the object of message 0, so the handler runs it when the 2-second timeout expires.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			floatView.setState(floatView.getInactiveState());
		}
	};
	
	ActiveFoldState(AbstractFloatView floatView) {
		this.floatView = floatView;
		mHandler = this.floatView.getHandler();
	}
	
	@Override
	public void onInit() {
		if (floatView.getFloatView() != null) {
			floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
			// Drops a queued message 5 (the edge tuck in FloatView) so the logo stays untucked
			// while active.
			mHandler.removeMessages(5);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0, mRunnable), 2000);
		}
	}

	@Override
	public void onDrag() {
		mHandler.sendEmptyMessage(7);
		mHandler.removeMessages(1);
		mHandler.removeMessages(0);
	}

	@Override
	public void onUp(boolean isActionClick) {
		if (isActionClick) {
			mHandler.removeMessages(1);
			mHandler.removeMessages(0);
			floatView.setState(floatView.getActiveUnfoldMenuState());
			floatView.setCanTouch(false);
			floatView.spread();
		} else {
			// Message 1 slides the logo to the nearer side after 100 ms. Message 0 still fires the
			// inactive timeout 2 s later.
			floatView.getHandler().sendMessageDelayed(mHandler.obtainMessage(1), 100);
			floatView.getHandler().sendMessageDelayed(mHandler.obtainMessage(0, mRunnable), 2000);
			floatView.setCanClick(false);
		}
	}
}
