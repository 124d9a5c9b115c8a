/*
 * Concrete floating logo. It owns the menu controller, forwards touch events to the current state
 * object, and drives motion through numbered handler messages. Message 0 runs an attached
 * Runnable, and 1 slides the logo horizontally to the nearer side. Message 6 slides it vertically
 * to the nearer top or bottom edge and then posts 5, which tucks the logo into the edge with a
 * cropped image. Message 2 repeats bubbles while getNewMessage is true, 3 toggles the pulse, and 7
 * cancels a running animation.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.jaldanix.sdk.Proguard;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;

public class FloatView extends AbstractFloatView implements Proguard {

	public static String URL_CONTENT;
	
	private static final float ADSORB_COEFFICIENT = 1.5F;
	
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 must carry a Runnable in obj, or it is ignored.
				if (msg == null || msg.obj == null)
					return;
				((Runnable)(msg.obj)).run();
				break;
				
			case 1:
				// slide horizontally to the nearer screen side
				if (!mCanAdsorbMove)
					return;
				// Touch and click stay off until the slide reaches the edge, where they are turned
				// back on.
				setCanClick(false);
				setCanTouch(false);
				// Example with width 1080: x=600 is past 540, so x grows by 20 every 5 ms until it
				// reaches at least 1080. On the left, x shrinks until it is 0 or below, and can
				// end as low as -19. On arrival the side and y as a fraction of height are saved
				// in FloatWindowManager.
				if (mCurrentX <= mScreenWidth / 2F) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCurrentX > 0) {
								mCurrentX -= 20;
								mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
								postDelayed(this, 5);
							} else {
								mCurrentDirection = Direction.LEFT;
								setCanClick(true);
								setCanTouch(true);
					            FloatWindowManager.getInstance().setDirection(mCurrentDirection);
					            FloatWindowManager.getInstance().setDirectionY(mCurrentY / mScreenHeight);
							}
						}
					}, 10);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCurrentX < mScreenWidth) {
								mCurrentX += 20;
								mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
								postDelayed(this, 5);		
							} else {
								mCurrentDirection = Direction.RIGHT;
								setCanClick(true);
								setCanTouch(true);
					            FloatWindowManager.getInstance().setDirection(mCurrentDirection);
					            FloatWindowManager.getInstance().setDirectionY(mCurrentY / mScreenHeight);
							}
						}
					}, 10);
				}
				break;
				
			case 2:
				// While getNewMessage is true, this reschedules itself every 60 s, restarts
				// bubbles and switches to mActiveFoldMenuState. Once it is false, the chain stops
				// because nothing requeues it.
				if (getNewMessage()) {
					getFloatViewGroup().startBubbles();
					removeMessages(2);
					sendMessageDelayed(obtainMessage(2), 60000);
					setState(mActiveFoldMenuState);
				}
				break;
				
			case 3:
				if (getNewMessage()) {
					getFloatViewGroup().startPulse();
				} else {
					getFloatViewGroup().stopPulse();
				}				
				break;
				
			case 5:
				// tuck the logo into the edge; near the top or bottom it first slides to that edge
				if (!mCanAdsorbMove)
					return;
				// A running controller animation is not interrupted. The tuck is retried 3 s later
				// instead.
				if (getFloatViewGroup().isAnimating()) {
					sendMessageDelayed(obtainMessage(5), 3000);
					return;
				}
				// There are two near-edge bands. One runs from minus the status-bar height up to
				// 144 minus it. The other runs from 192 to 48 px above the bottom (1728 to 1872
				// for a height of 1920). Inside either band, the logo first slides to that edge
				// via message 6.
				if ((mCurrentY > 0 - DensityUtil.getStatusHeight(mContext) && mCurrentY < 144  - DensityUtil.getStatusHeight(mContext)) || 
						(mCurrentY < mScreenHeight - 2 * 24 && mCurrentY > mScreenHeight - 8 * 24)) {
					sendEmptyMessage(6);
					return;
				}
				setCanClick(false);
				setCanTouch(false);
				// The saved side picks the left or right croppers. Y then picks top (at or above
				// minus the status-bar height), bottom (at or below 48 px above the bottom), or
				// plain edge.
				if (FloatWindowManager.getInstance().getDirection() == Direction.LEFT) {
					if (mCurrentY <= 0 - DensityUtil.getStatusHeight(mContext)) {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, -40, 0, -40, mAdsorbState.getLeftTopCropper());
					} else if (mCurrentY >= mScreenHeight - 2 * 24) {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, -20, 0, 20, mAdsorbState.getLeftBottomCropper());
					} else {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, -40, 0, 0, mAdsorbState.getLeftEdgeCropper());
					}
				} else {
					if (mCurrentY <= 0 - DensityUtil.getStatusHeight(mContext)) {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, 30, 0, -30, mAdsorbState.getRightTopCropper());
					} else if (mCurrentY >= mScreenHeight - 2 * 24) {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, 20, 0, 20, mAdsorbState.getRightBottomCropper());
					} else {
						getFloatViewGroup().slideAndSwapLogo(getFloatView(), 0, 20, 0, 0, mAdsorbState.getRightEdgeCropper());
					}
				}
				break;
				
			case 6:
				// slide vertically to the nearer top or bottom edge
				if (!mCanAdsorbMove)
					return;
				// A logo already at or beyond the top or bottom goes straight to the tuck, which
				// avoids a 5-6 loop.
				if (mCurrentY <= 0 - DensityUtil.getStatusHeight(mContext) || mCurrentY >= mScreenHeight) {
					mHandler.sendEmptyMessage(5);		
					return;
				}
				setCanClick(false);
				setCanTouch(false);
				// The upper half moves up by 20 every 5 ms, the lower half moves down. At the edge
				// the root is placed at the corner on the nearer side, then message 5 tucks it.
				if (mCurrentY <= mScreenHeight / 2F) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCurrentY > 0 - DensityUtil.getStatusHeight(mContext)) {
								mCurrentY -= 20;
								mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
								postDelayed(this, 5);
							} else {
								if (mCurrentX <= mScreenWidth / 2F) {
									mFloatViewGroup.updatePosition(0, 0 - DensityUtil.getStatusHeight(mContext));
								} else {
									mFloatViewGroup.updatePosition((int) mScreenWidth, 0 - DensityUtil.getStatusHeight(mContext));
								}
								mHandler.sendEmptyMessage(5);
							}		
						}
					}, 10);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCurrentY < mScreenHeight) {
								mCurrentY += 20;
								mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
								postDelayed(this, 5);		
							} else {
								if (mCurrentX <= mScreenWidth / 2F) {
									mFloatViewGroup.updatePosition(0, (int) mScreenHeight);
								} else {
									mFloatViewGroup.updatePosition((int) mScreenWidth, (int) mScreenHeight);
								}
								mHandler.sendEmptyMessage(5);		
							}
						}
					}, 10);
				}
				break;
				
			case 7:
				if (getFloatViewGroup().isAnimating()) {
					getFloatViewGroup().cancelAnimation();
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	public FloatView(Context context, Direction direction, float directionY, boolean canMoveAdsorb, Callback callback) {
		init(context, direction, directionY, canMoveAdsorb, callback);
		initStates();
	}
	
	private void init(Context context, Direction direction, float directionY, boolean canMoveAdsorb, Callback callback) {
        mContext = context;
        mCurrentDirection = direction;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
		// The touch slop is fixed at 5 px. A press counts as a click within the platform's
		// pressed-state duration plus tap timeout.
		mTouchSlop = 5;
		mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
		mCanTouch = true;
		mCanClick = true;
		mCanAdsorbMove = canMoveAdsorb;
		mScreenWidth = windowManager.getDefaultDisplay().getWidth();
		mScreenHeight = windowManager.getDefaultDisplay().getHeight();		
		// Example: height 1920 and directionY 0.2 give y=384. X is 0 for LEFT and the full screen
		// width otherwise.
		mCurrentY = (int) (mScreenHeight * directionY);
		mCurrentX = direction == FloatView.Direction.LEFT ? 0 : (int)mScreenWidth;
		mFloatViewGroup = new FloatMenuController(this, mContext, windowManager, mCurrentDirection, directionY, callback);	
		// Routes root-view touches to the base class listener, which reaches the current state
		// through onDrag and onUp.
		mFloatViewGroup.getRootView().setOnTouchListener(mTouchListener);
	}
		
	@Override
	protected View getFloatView() {
		// Looks up the logo by resource name on each call, so it can return null before the view
		// exists.
		return mFloatViewGroup.getRootView().findViewById(ResourceUtils.getViewId(mContext, "jaldanix"));
	}

	@Override
	protected FloatMenuController getFloatViewGroup() {
		return (FloatMenuController) mFloatViewGroup;
	}
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public void showFloatView() {
		// The order matters: base show first, then the current state's onInit styles the logo,
		// then the controller shows its views.
		super.showFloatView();
		onInit();
		getFloatViewGroup().showFloatView();
	}
	
	@Override
	public void destroyView() {
		getFloatViewGroup().removeView();
		getFloatViewGroup().removeSpreadViews();
		getFloatViewGroup().removeMessageViews();
		// Removes queued messages 0 to 5 so no timeout, slide, tuck or bubble message runs after
		// the views are gone.
		mHandler.removeMessages(1);
		mHandler.removeMessages(5);
		mHandler.removeMessages(0);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
	}
	
	@Override
	public void onInit() {
		mState.onInit();
	}
	
	@Override
	public void onDrag() {
		mState.onDrag();
	}
	
	@Override
	public void onUp(boolean isActionClick) {
		mState.onUp(isActionClick);
	}
	
	@Override
	protected void fold() {
		getFloatViewGroup().fold(mCurrentDirection);
	}
	
	@Override
	protected void spread() {
		// Stops any fold or tuck animation first, so the spread starts from a still view.
		if (getFloatViewGroup().isAnimating()) {
			getFloatViewGroup().cancelAnimation();
		}
		getFloatViewGroup().spread(mCurrentDirection);
	}
}
