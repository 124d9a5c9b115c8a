/*
 * Drives the floating view through its events. Init sets the logo background, marks the state
 * inactive and queues delayed messages on the view's Handler. Drag and click both cancel messages
 * 2 and 5, collapse an expanded group and set an active state, and a click also unfolds the menu.
 */
package com.jaldanix.sdk.floatwindow;

import android.os.Handler;

import com.jaldanix.sdk.common.ResourceUtils;

public class FloatViewEventHandler implements FloatViewListener{
	
	private AbstractFloatView floatView;
	private Handler mHandler;

	FloatViewEventHandler(AbstractFloatView floatView){
		this.floatView = floatView;
		this.mHandler = floatView.getHandler();
	}

	@Override
	public void onInit() {
		if(floatView.getFloatView() != null){
			floatView.setCanClick(true);

			floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(floatView.getFloatView().getContext()
					, "lib_floatview_logo_selector"));

			FloatView.sCurrentState = AbstractFloatView.FloatViewState.INACTIVE_STATE;

			// message 2: switch to the inactive state, message 5: move the view up
			mHandler.removeMessages(2);
			// Message 2 is removed before it is queued, so repeated init still leaves only one
			// pending, due 60 seconds later; message 5 follows after 3 seconds.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 60000L);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(5), 3000L);
		}
	}

	@Override
	public void onDrag() {
		if(floatView.getFloatViewGroup().isExpanded())
			floatView.getFloatViewGroup().collapse();
		mHandler.removeMessages(2);
		mHandler.removeMessages(5);
		floatView.setState(floatView.getActiveFoldMenuState());
	}

	@Override
	public void onUp(boolean isClickEvent) {
		// A release that ends a drag rather than a click leaves everything unchanged.
		if(isClickEvent){
			if(floatView.getFloatViewGroup().isExpanded())
                floatView.getFloatViewGroup().collapse();
			mHandler.removeMessages(2);
			mHandler.removeMessages(5);
			floatView.setState(floatView.getActiveUnfoldMenuState());
			floatView.setCanTouch(false);
			floatView.spread();
		}

	}
}
