/*
 * Builds and drives the overlay windows around the floating logo: parameters for the logo window,
 * left and right spread-menu windows, and six message windows for the two edges and four corners.
 * The constructor inflates the views, sizes the logo window from the screen, adds the spread and
 * message windows to the WindowManager, then posts message 4 to the float view's handler. spread
 * and fold slide the menu by animating the padding of its content, and fold ends by hiding both
 * spread windows and returning the float view to the fold-menu state. The message window is chosen
 * from the shared static state and AdsorbState's location, and fades in or out with
 * nineoldandroids animators. Bubble and pulse animations run on three background views inside the
 * logo layout.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Callback;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Location;
import com.jaldanix.sdk.floatwindow.AdsorbState.BitmapCropper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 浮窗控制类
 */
public class FloatMenuController extends AbstractFloatViewGroup{
	/**
	 * Spread menu width in pixels, static so every instance shares it. It is read once from the
	 * left spread layout on the first spread call; if that layout has no width yet it stays 0 and
	 * the slide covers no distance.
	 */
	private static int spreadWidth;
	private FloatView floatView;
	private ViewGroup spreadLeftLayout;
	private ViewGroup spreadRightLayout;
	private LayoutParams messageParams;
	private ViewGroup messageLeftLayout;
	private ViewGroup messageRightLayout;
	//四角消息布局
	private ViewGroup messageLeftTopLayout;
	private ViewGroup messageLeftBottomLayout;
	private ViewGroup messageRightTopLayout;
	private ViewGroup messageRightBottomLayout;
	private SpreadLinearLayout spreadContent;
	private LayoutParams spreadParams;
	private View bubbleBg1;
	private View bubbleBg2;
	private View bubbleBg3;
	/**
	 * Sets created by startBubbles; stopBubbles cancels and clears them once all three have
	 * finished.
	 */
	private List<AnimatorSet> bubbleAnimators = new ArrayList();
	private List<AnimatorSet> pulseAnimators = new ArrayList<AnimatorSet>();
	/**
	 * Counts finished bubble sets, and is reset to 0 when it reaches 3.
	 */
	private AtomicInteger bubbleDoneCount = new AtomicInteger();
	/**
	 * True from the start of a fade-in until the start of a fade-out; isAnimating returns this
	 * flag.
	 */
	private boolean messageVisible;
	private int screenWidth;
	private int screenHeight;

	public FloatMenuController(FloatView floatView, Context floatContext, WindowManager windowManager, Direction direction, float directionY, Callback callback) {
		//调用初始化
		initViews(floatView, floatContext, windowManager, callback);
		initLayoutParams(direction, directionY);
		addSpreadViews(floatContext);
		addMessageViews(floatContext);
		sendInitMessage();
	}

	//消息淡出缩小后隐藏
	private com.nineoldandroids.animation.Animator fadeOutMessage(final View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		// Cleared at once rather than when the fade ends, so isAnimating is already false during
		// the fade-out.
		messageVisible = false;
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f, 0.0f });
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.1f });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.1f });
		animatorSet.play(alpha).with(scaleX).with(scaleY);
		// When the fade ends, the whole message window (the view's parent) is hidden, not just the
		// faded view.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				super.onAnimationEnd(animation);
				((View) view.getParent()).setVisibility(View.GONE);
			}
		});
		animatorSet.setDuration(300L);
		animatorSet.start();
		return animatorSet;
	}

	//消息放大显示
	private com.nineoldandroids.animation.Animator fadeInMessage(final View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		messageVisible = true;
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f });
		// Grows from zero to full size over 200 ms, while alpha goes to 1 from whatever value it
		// has.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.0f, 1.0f });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.0f, 1.0f });
		animatorSet.play(alpha).with(scaleX).with(scaleY);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				super.onAnimationEnd(animation);
				((View) view.getParent()).setVisibility(View.VISIBLE);
			}
		});
		animatorSet.setDuration(200L);
		animatorSet.start();
		return animatorSet;
	}

	public void startPulse() {
		// Only the first two bubble views pulse. Each gets its own set, kept so stopPulse can
		// cancel it.
		for (View bg : Arrays.asList(bubbleBg1, bubbleBg2)) {
			AnimatorSet animatorSet = new AnimatorSet();
			// One cycle swells to 1.2, back to 1.0, then to 2.02 and back, taking 1000 ms per
			// repeat.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(bg, "scaleX", new float[] { 1.0f, 1.2f, 1.0f, 2.02f, 1.0f });
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(bg, "scaleY", new float[] { 1.0f, 1.2f, 1.0f, 2.02f, 1.0f });
			configurePulse(scaleX);
			configurePulse(scaleY);
			animatorSet.play(scaleX).with(scaleY);
			animatorSet.start();
			pulseAnimators.add(animatorSet);
		}
	}

	public void stopPulse() {
		// Pulses repeat forever, so they end only here; the list is cleared so a later startPulse
		// starts from an empty list.
		for (AnimatorSet animatorSet : pulseAnimators) {
			animatorSet.cancel();
		}
		pulseAnimators.clear();
	}

	public void startBubbles() {
		// Earlier sets are dropped from the list without being cancelled.
		bubbleAnimators.clear();
		// Same growth for all three bubbles, with different lengths: 2000, 1000 and 500 ms, so the
		// third ends first and the first ends last. The middle alpha values are 0.9, 0.8 and 0.7.
		bubbleAnimators.add(createBubbleAnimator(bubbleBg1, 1.7f, 1.7f, 0.9f, 2000, 0));
		bubbleAnimators.add(createBubbleAnimator(bubbleBg2, 1.7f, 1.7f, 0.8f, 1000, 0));
		bubbleAnimators.add(createBubbleAnimator(bubbleBg3, 1.7f, 1.7f, 0.7f, 500, 0));
		bubbleBg1.setVisibility(View.VISIBLE);
		bubbleBg2.setVisibility(View.VISIBLE);
		bubbleBg3.setVisibility(View.VISIBLE);
		for (AnimatorSet animatorSet : bubbleAnimators) {
			animatorSet.start();
		}
	}

	private void stopBubbles() {
		for (AnimatorSet animatorSet : bubbleAnimators) {
			// Listeners are removed before cancel, because cancelling an animator also fires its
			// end callback, which would call onBubbleAnimationEnd again.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		bubbleAnimators.clear();
		bubbleBg1.setVisibility(View.GONE);
		bubbleBg2.setVisibility(View.GONE);
		bubbleBg3.setVisibility(View.GONE);
	}
	
	/**
	 * endScaleX and endScaleY are the last x and y scale values, and middleAlpha is the middle
	 * alpha. All three animators get the same duration and startDelay.
	 */
	private AnimatorSet createBubbleAnimator(View view, float endScaleX, float endScaleY, float middleAlpha, int duration, long startDelay) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.0f, endScaleX });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.0f, endScaleY });
		// Alpha goes from 0 to middleAlpha at the halfway point, then to 0.8 at the end.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, middleAlpha, 0.8f });
		configureAnimation(scaleX, duration, startDelay);
		configureAnimation(scaleY, duration, startDelay);
		configureAnimation(alpha, duration, startDelay);
		animatorSet.playTogether(scaleX, scaleY, alpha);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				onBubbleAnimationEnd();
				super.onAnimationEnd(animation);
			}
		});
		return animatorSet;
	}
	
	private void onBubbleAnimationEnd() {
		this.bubbleDoneCount.incrementAndGet();
		// 3 matches the three sets from startBubbles: after the 500, 1000 and 2000 ms sets end,
		// the count reads 3, resets to 0, and all bubbles are hidden.
		if (this.bubbleDoneCount.get() == 3) {
			this.bubbleDoneCount.set(0);
			stopBubbles();
		}
	}
	
	private void configureAnimation(ObjectAnimator animator, int duration, long startDelay) {
		animator.setDuration(duration);
		animator.setStartDelay(startDelay);
	}
	
	private void configurePulse(ObjectAnimator animator) {
		// Restarts from the first value each time, until stopPulse cancels it.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setDuration(1000L);
	}

    /**
     * 初始化界面
     */
	private void initViews(FloatView floatView, Context floatContext, WindowManager windowManager, Callback callback) {
		this.floatView = floatView;
		//获取global context
		mContext = floatContext.getApplicationContext();
		this.windowManager = windowManager;
		// Screen size in pixels, read once here; initLayoutParams uses it to place the logo
		// window.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
        //获取RelativeLayout作为根布局
		rootView = (RelativeLayout) LayoutInflater.from(floatContext).inflate(ResourceUtils.getLayoutId(floatContext, "lib_view_floatview"), null);
		bubbleBg1 = rootView.findViewById(ResourceUtils.getResourceId(floatContext, "floatViewBg1", "id"));
		bubbleBg2 = rootView.findViewById(ResourceUtils.getResourceId(floatContext, "floatViewBg2", "id"));
		bubbleBg3 = rootView.findViewById(ResourceUtils.getResourceId(floatContext, "floatViewBg3", "id"));
	}
	
	private void initLayoutParams(Direction direction, float directionY) {
		//获取layoutparams
		layoutParams = new LayoutParams();
		//设置作为PixelFormat
		layoutParams.format = PixelFormat.RGBA_8888;
		// The same window type as the spread and message windows use.
		layoutParams.type = LayoutParams.TYPE_PHONE;//TYPE_PHONE系统窗口类型
		// Not focusable, so key events keep going to other windows.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		//设置左上角对齐
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With left-top gravity, RIGHT starts at x equal to the screen width; any other direction
		// starts at 0.
		layoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;
		// directionY is a fraction of screen height in (0, 1]: 0.3 on a 1920 px screen gives y =
		// 576. Any value outside that range puts the window at the top.
		if (directionY <= 0.0F || directionY > 1.0F) {
			layoutParams.y = 0;
		} else {
			layoutParams.y = (int)(screenHeight * directionY);
		}
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
	}
	
	private void addSpreadViews(Context context) {
		spreadParams = new LayoutParams();
		spreadParams.format = PixelFormat.RGBA_8888;
		spreadParams.type = LayoutParams.TYPE_PHONE;
		spreadParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		spreadParams.width = LayoutParams.WRAP_CONTENT;
		spreadParams.height = LayoutParams.WRAP_CONTENT;
		spreadRightLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_spread_right"), null);
		// Both spread windows share one LayoutParams object; showSpreadLayout changes it before
		// each update.
		windowManager.addView(spreadRightLayout, spreadParams);
		spreadLeftLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_spread_left"), null);
		windowManager.addView(spreadLeftLayout, spreadParams);
	}
	
	private void addMessageViews(Context context) {
		messageParams = new LayoutParams();
		messageParams.format = PixelFormat.RGBA_8888;
		messageParams.type = LayoutParams.TYPE_PHONE;
		messageParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		// Every message window is 215 x 50 dp and shares messageParams, which setMessageGravity
		// changes in place.
		messageParams.width = com.jaldanix.sdk.util.DensityUtil.dip2px(context, 215);
		messageParams.height = com.jaldanix.sdk.util.DensityUtil.dip2px(context, 50);
		messageLeftLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
		windowManager.addView(messageLeftLayout, messageParams);
		messageRightLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
		windowManager.addView(messageRightLayout, messageParams);
		//左上角
		messageLeftTopLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
		windowManager.addView(messageLeftTopLayout, messageParams);
        //左下角
		messageLeftBottomLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
		windowManager.addView(messageLeftBottomLayout, messageParams);
		//右上角
		messageRightTopLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
		windowManager.addView(messageRightTopLayout, messageParams);
		//右下角
		messageRightBottomLayout = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
		windowManager.addView(messageRightBottomLayout, messageParams);
	}
	
	private void sendInitMessage() {
		floatView.getHandler().sendMessage(floatView.getHandler().obtainMessage(4));
	}
	
	/**
	 * Only changes the shared params object; a message window moves only when it is updated with
	 * these params.
	 */
	private void setMessageGravity(int gravity, int x, int y) {
		messageParams.gravity = gravity;
		messageParams.x = x;
		messageParams.y = y;
	}

	@Override
	public boolean isAnimating() {
		return messageVisible;
	}

	@Override
	public void cancelAnimation() {
		// Chooses the message window the same way getMessageGroup always does, from the shared
		// state and the direction; with no match there is nothing to hide.
		ViewGroup messageGroup = getMessageGroup(FloatWindowManager.getInstance().getDirection());
		if (messageGroup == null) {
			return;
		}
		// Only the message_content child is faded; its parent window is hidden when the fade ends.
		fadeOutMessage(messageGroup.findViewById(ResourceUtils.getViewId(mContext, "message_content")));
	}

	@Override
	public boolean isExpanded() {
		// Counts as expanded as soon as either spread window is visible, even while its slide is
		// still running.
		return spreadLeftLayout.getVisibility() == View.VISIBLE || spreadRightLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void collapse() {
		spreadLeftLayout.setVisibility(View.GONE);
		spreadRightLayout.setVisibility(View.GONE);
	}

	@Override
	public ViewGroup getRootView() {
		return rootView;
	}
	
	private void showSpreadLayout(Direction direction) {
		ViewGroup spreadLayout;
		// Any direction other than RIGHT uses the left layout.
		if (direction == Direction.RIGHT) {
			spreadLayout = spreadRightLayout;
		} else {
			spreadLayout = spreadLeftLayout;
		}
		spreadLayout.setVisibility(View.VISIBLE);
		// Anchored to the same side as the direction, at x 0 and the logo window's y, so the menu
		// lines up with the logo vertically.
		spreadParams.gravity = (direction == Direction.RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		spreadParams.x = 0;
		spreadParams.y = layoutParams.y;
		windowManager.updateViewLayout(spreadLayout, spreadParams);
		windowManager.updateViewLayout(rootView, layoutParams);
		// Looked up from whichever layout was just shown; spread and fold animate this view.
		spreadContent = (SpreadLinearLayout) spreadLayout.findViewById(ResourceUtils.getViewId(mContext, "spread_content"));
	}
	
	/**
	 * Runs when the fold animation ends: hides both menus, returns to the fold-menu state and
	 * re-enables touch.
	 */
	private void resetState() {
		spreadLeftLayout.setVisibility(View.GONE);
		spreadRightLayout.setVisibility(View.GONE);
		floatView.setState(floatView.getActiveFoldMenuState());
		floatView.setCanTouch(true);
	}

	public void removeSpreadViews() {
		// Checking getParent skips views no longer attached, so each remove method can be called
		// more than once.
		if (spreadLeftLayout.getParent() != null) {
			windowManager.removeViewImmediate(spreadLeftLayout);
		}
		if (spreadRightLayout.getParent() != null) {
			windowManager.removeViewImmediate(spreadRightLayout);
		}
	}
	
	public void removeMessageViews() {
		if (messageLeftLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageLeftLayout);
		}
		if (messageRightLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageRightLayout);
		}
		if (messageLeftTopLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageLeftTopLayout);
		}
		if (messageLeftBottomLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageLeftBottomLayout);
		}
		if (messageRightTopLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageRightTopLayout);
		}
		if (messageRightBottomLayout.getParent() != null) {
			windowManager.removeViewImmediate(messageRightBottomLayout);
		}
	}

	/**
	 * In the inactive and fold-menu states only the left or right edge window is used, based on
	 * direction. In any other state, AdsorbState's location picks one of six windows, and a null
	 * location gives null.
	 */
	private ViewGroup getMessageGroup(Direction direction) {
		ViewGroup messageGroup;
		if ((AbstractFloatView.sCurrentState == AbstractFloatView.FloatViewState.INACTIVE_STATE) || (AbstractFloatView.sCurrentState == AbstractFloatView.FloatViewState.FOLDMENU_STATE) ) {
			if (direction == Direction.RIGHT) {
				messageGroup = messageRightLayout;
			}else {
				messageGroup = messageLeftLayout;
			}
		}else {
			Location location = floatView.getAdsorbState().getLocation();
	        if (location == Location.LEFT_TOP) {
				messageGroup = messageLeftTopLayout;
			} else if (location == Location.LEFT_EDGE) {	
				messageGroup = messageLeftLayout;
			} else if (location == Location.LEFT_BOTTOM) {
				messageGroup = messageLeftBottomLayout;
			} else if (location == Location.RIGHT_TOP) {
				messageGroup = messageRightTopLayout;
			} else if (location == Location.RIGHT_EDGE) {
				messageGroup = messageRightLayout;
			} else if (location == Location.RIGHT_BOTTOM) {
				messageGroup = messageRightBottomLayout;
			} else {
				messageGroup = null;
			}
		}
			return messageGroup;
	}
	
	/**
	 * Slides the view for 500 ms. When the slide ends, it sets the cropped logo slice as the
	 * background and makes a new AdsorbState the float view's state. The logo resource is decoded
	 * again on every call.
	 */
	public void slideAndSwapLogo(View view ,float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, BitmapCropper bitmapCropper) {
		TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(500);
		// With no fill after, the view snaps back to its start position when the slide ends.
		translateAnimation.setFillAfter(false);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap logoImg = BitmapFactory.decodeResource(mContext.getResources(), ResourceUtils.getDrawableId(mContext, "lib_floatview_logo_normal"));
				// crop also records the location on the AdsorbState that created bitmapCropper.
				Bitmap croppedImg = bitmapCropper.crop(logoImg);
				BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), croppedImg);
				floatView.getFloatView().setBackgroundDrawable(drawable);
				floatView.setState(new AdsorbState(floatView));
			}
		});
		view.startAnimation(translateAnimation);
	}

    /**
     * 展开菜单
     */
	public void spread(Direction direction) {
		// Read lazily because the layout has a width only after it has been measured.
		if (spreadWidth == 0) {
			spreadWidth = spreadLeftLayout.getWidth();
		}
		showSpreadLayout(direction);
		floatView.getFloatView().setBackgroundResource(ResourceUtils.getDrawableId(mContext, "lib_floatview_logo_press"));
		// Animates paddingRight for LEFT and paddingLeft for any other direction, from
		// -spreadWidth to 0 over 500 ms, which slides the content into place.
		ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, direction == Direction.LEFT ? "paddingRight" : "paddingLeft", new int[] { -spreadWidth, 0 });
		animator.setDuration(500L);
		animator.start();
	}

    /**
     * 折叠菜单
     */
	public void fold(Direction direction) {
		// The reverse of spread, from 0 to -spreadWidth; it relies on spreadContent and
		// spreadWidth set by an earlier spread.
		ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, direction == Direction.LEFT ? "paddingRight" : "paddingLeft", new int[] { 0, -spreadWidth });
		animator.setDuration(500L);
		animator.start();
		// Adding the listener after start still works, because the animation ends on a later
		// frame; resetState runs only once the slide finishes.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				resetState();
			}
		});
	}
}
