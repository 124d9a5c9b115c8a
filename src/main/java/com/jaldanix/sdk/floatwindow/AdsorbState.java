/*
 * Keeps the floating logo docked at an edge or corner and handles touches while it is there. Six
 * croppers each cut one part of the logo bitmap for a dock position. Each crop call also records
 * that position in location. FloatMenuController reads that location back through getLocation to
 * choose a message window. The listener callbacks leave this state: a drag switches the float view
 * to the fold-menu state, and a clickable release switches it to the unfold-menu state and spreads
 * the menu. Both first cancel a visible message and drop some queued handler messages.
 */
package com.jaldanix.sdk.floatwindow;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * 吸附状态
 */
public class AdsorbState implements FloatViewListener {
    /**
     * Turns the full logo into the slice shown for one dock position; every implementation here
     * also sets location as a side effect.
     */
    interface BitmapCropper {
        Bitmap crop(Bitmap bitmap);
    }

    private BitmapCropper leftTopCropper;
    private BitmapCropper leftBottomCropper;
    private BitmapCropper leftEdgeCropper;
    private BitmapCropper rightTopCropper;
    private BitmapCropper rightBottomCropper;
    private BitmapCropper rightEdgeCropper;
    /**
     * Stays null until a cropper belonging to this instance runs; getMessageGroup then returns no
     * corner or edge layout.
     */
    private AbstractFloatView.Location location;
    private AbstractFloatView floatView;
	private Handler mHandler;

	AdsorbState(AbstractFloatView floatView) {
		this.floatView = floatView;
		this.mHandler = floatView.getHandler();
        leftTopCropper = new LeftTopCropper();
        leftBottomCropper = new LeftBottomCropper();
        leftEdgeCropper = new LeftEdgeCropper();
        rightTopCropper = new RightTopCropper();
        rightEdgeCropper = new RightEdgeCropper();
        rightBottomCropper = new RightBottomCropper();
	}

    public BitmapCropper getLeftTopCropper() {
        return leftTopCropper;
    }

    public BitmapCropper getLeftBottomCropper() {
        return leftBottomCropper;
    }

    public BitmapCropper getLeftEdgeCropper() {
        return leftEdgeCropper;
    }

    public BitmapCropper getRightTopCropper() {
        return rightTopCropper;
    }

    public BitmapCropper getRightBottomCropper() {
        return rightBottomCropper;
    }

    public BitmapCropper getRightEdgeCropper() {
        return rightEdgeCropper;
    }

    public class LeftTopCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.LEFT_TOP;
            // Right half, from 10 px above the middle down to the bottom: a 100x100 logo gives
            // x=50, y=40, width 50, height 60. The logo must be at least 20 px tall so y is not
            // negative.
            return Bitmap.createBitmap(logoImg, logoImg.getWidth() / 2, logoImg.getHeight() / 2 - 10, logoImg.getWidth() / 2, logoImg.getHeight() / 2 + 10);
        }
    }

    public class LeftBottomCropper implements BitmapCropper{
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.LEFT_BOTTOM;
            // Right half, top strip only, 20 dp high converted to pixels; that height must fit
            // inside the logo for createBitmap to succeed.
            return Bitmap.createBitmap(logoImg, logoImg.getWidth() / 2, 0, logoImg.getWidth() / 2, com.jaldanix.sdk.util.DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }

    public class LeftEdgeCropper implements BitmapCropper{
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.LEFT_EDGE;
            // Right half at full height.
            return Bitmap.createBitmap(logoImg, logoImg.getWidth() / 2, 0, logoImg.getWidth() / 2, logoImg.getHeight());
        }
    }

    public class RightTopCropper implements BitmapCropper{
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.RIGHT_TOP;
            // Mirror of the left-top slice using the left half: a 100x100 logo gives x=0, y=40,
            // width 50, height 60.
            return Bitmap.createBitmap(logoImg, 0, logoImg.getHeight() / 2 - 10, logoImg.getWidth() / 2, logoImg.getHeight() / 2 + 10);
        }
    }

    public class RightEdgeCropper implements BitmapCropper{
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.RIGHT_EDGE;
            // Left half at full height.
            return Bitmap.createBitmap(logoImg, 0, 0, logoImg.getWidth() / 2, logoImg.getHeight());
        }
    }
    public class RightBottomCropper implements BitmapCropper{
        @Override
        public Bitmap crop(Bitmap logoImg) {
            location = AbstractFloatView.Location.RIGHT_BOTTOM;
            // Left half, top strip 20 dp high, like the left-bottom slice but on the other side.
            return Bitmap.createBitmap(logoImg, 0, 0, logoImg.getWidth() / 2, com.jaldanix.sdk.util.DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }
    public AbstractFloatView.Location getLocation (){
        return location;
    }

	@Override
	public void onInit() {
		// Turns clicks and touches back on; a clickable onUp turns touch off before spreading the
		// menu.
		floatView.setCanClick(true);
		floatView.setCanTouch(true);
		// Static state shared by all float views; FloatMenuController.getMessageGroup reads it to
		// choose between edge and corner message windows.
		AbstractFloatView.sCurrentState = AbstractFloatView.FloatViewState.ADSORB_STATE;
	}

	@Override
	public void onDrag() {
		// isAnimating reports whether a message is showing, so a visible message is faded out
		// before the state changes.
		if (floatView.getFloatViewGroup().isAnimating()) {
			floatView.getFloatViewGroup().cancelAnimation();
		}
		// Drops any queued message 2 so it is not handled after the drag has switched state.
		mHandler.removeMessages(2);
		floatView.setState(floatView.getActiveFoldMenuState());
	}

	@Override
	public void onUp(boolean isClickable) {
		if (floatView.getFloatViewGroup().isAnimating()) {
			floatView.getFloatViewGroup().cancelAnimation();
		}
		// Clears queued messages 0 and 1 whether or not the release was a click.
		mHandler.removeMessages(1);
		mHandler.removeMessages(0);
		if (isClickable) {
			// Only a clickable release opens the menu. Touch stays off while it is spread, and
			// either resetState or UnfoldMenuState's fold runnable turns it back on.
			floatView.setState(floatView.getActiveUnfoldMenuState());
			floatView.setCanTouch(false);
			floatView.spread();
		}
	}
}
