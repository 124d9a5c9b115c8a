/*
 * Abstract base of the floating logo. initStates builds the four state objects and starts in the
 * fold-menu state, and setState later swaps the current state and calls its onInit.
 * mTouchListener, once set on a view, tells taps from drags, moves the window through
 * mFloatViewGroup and reports through this object's own FloatViewListener methods onDrag and onUp.
 * Subclasses supply the handler, views, group, fold, spread and destroyView.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jaldanix.sdk.util.DensityUtil;

/**
 * Base of the floating logo: holds its position, flags and states, and turns touches on the
 * logo window into onDrag / onUp calls on the current state.
 */
public abstract class AbstractFloatView implements FloatViewListener {

	public enum Direction {
		LEFT, RIGHT
	}

	public enum Location {
		LEFT_TOP, LEFT_EDGE, LEFT_BOTTOM, RIGHT_TOP, RIGHT_EDGE, RIGHT_BOTTOM
	}

	public enum FloatViewState {
		INACTIVE_STATE, FOLDMENU_STATE, UNFOLDMENU_STATE, ADSORB_STATE
	}

	public interface Callback {
		void onItemClick(int itemId);
	}

	/**
	 * Static, so one value is shared by every float view in the process.
	 */
	static FloatViewState sCurrentState;

	protected Context mContext;
	protected Direction mCurrentDirection;
	/**
	 * Compared with raw pixel distances and milliseconds in mTouchListener; both stay 0 unless
	 * set, and then any movement is a drag and no tap is a click.
	 */
	protected int mTouchSlop;
	protected int mClickTimeout;
	protected boolean mCanTouch;
	protected boolean mCanClick;
	protected boolean mCanAdsorbMove;
	protected float mScreenWidth;
	protected float mScreenHeight;
	protected int mCurrentX;
	protected int mCurrentY;
	protected AbstractFloatViewGroup mFloatViewGroup;

	protected FloatViewListener mState;
	protected FloatViewListener mActiveFoldMenuState;
	protected FloatViewListener mActiveUnfoldMenuState;
	protected FloatViewListener mInactiveState;
	protected AdsorbState mAdsorbState;

	protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		private float mTouchX;
		private float mTouchY;
		private float mDownRawX;
		private float mDownRawY;
		private boolean mMoved;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mCanTouch) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The finger's offset inside the view; subtracting it on move keeps the same point
				// of the logo under the finger.
				mTouchX = event.getX();
				mTouchY = event.getY();
				mDownRawX = event.getRawX();
				mDownRawY = event.getRawY();
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement within mTouchSlop on both axes is not yet a drag: with a slop of 16, a
				// 10 px wobble neither moves the window nor cancels a tap. onDrag then fires once
				// per gesture.
				if (!mMoved && Math.abs(event.getRawX() - mDownRawX) <= mTouchSlop
						&& Math.abs(event.getRawY() - mDownRawY) <= mTouchSlop) {
					break;
				}
				if (!mMoved) {
					mMoved = true;
					onDrag();
				}
				mCurrentX = (int) (event.getRawX() - mTouchX);
				// Example: raw y 500, touch y 20 and a status bar of 72 give y 408.
				mCurrentY = (int) (event.getRawY() - mTouchY) - DensityUtil.getStatusHeight(mContext);
				mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
				break;
			case MotionEvent.ACTION_UP:
				// A 120 ms tap with a timeout of 300, no drag and mCanClick true passes true; any
				// drag passes false.
				onUp(!mMoved && event.getEventTime() - event.getDownTime() < mClickTimeout && mCanClick);
				break;
			// ACTION_CANCEL and pointer actions land here, so such a gesture ends without an onUp
			// call.
			default:
				break;
			}
			// Consuming every event, the down included, keeps the rest of the gesture coming to
			// this listener; when mCanTouch is false, the down is refused and so is the gesture.
			return true;
		}
	};

	protected void initStates() {
		mActiveFoldMenuState = new ActiveFoldState(this);
		mActiveUnfoldMenuState = new UnfoldMenuState(this);
		mInactiveState = new FloatViewEventHandler(this);
		mAdsorbState = new AdsorbState(this);
		// The first state is assigned directly, so its onInit is not called, unlike a state set
		// through setState.
		mState = mActiveFoldMenuState;
	}

	void setState(FloatViewListener state) {
		mState = state;
		state.onInit();
	}

	FloatViewListener getActiveFoldMenuState() {
		return mActiveFoldMenuState;
	}

	FloatViewListener getActiveUnfoldMenuState() {
		return mActiveUnfoldMenuState;
	}

	FloatViewListener getInactiveState() {
		return mInactiveState;
	}

	AdsorbState getAdsorbState() {
		return mAdsorbState;
	}

	void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	void setCanClick(boolean canClick) {
		mCanClick = canClick;
	}

	/**
	 * Whether an unread message waits behind the logo. The sdk has no message source yet.
	 */
	protected boolean getNewMessage() {
		return false;
	}

	Context getFloatViewContext() {
		return mContext;
	}

	/**
	 * Stores the display size at the time of the call; the values do not follow a rotation until
	 * this is called again.
	 */
	public void updateScreenParams(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = windowManager.getDefaultDisplay().getWidth();
		mScreenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	/**
	 * The logo window itself is added by the view group that FloatView shows right after this.
	 */
	public void showFloatView() {
	}

	public abstract Handler getHandler();

	protected abstract View getFloatView();

	protected abstract AbstractFloatViewGroup getFloatViewGroup();

	public abstract void destroyView();

	protected abstract void fold();

	protected abstract void spread();
}
