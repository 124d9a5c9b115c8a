/*
 * Draws an on/off switch: the background image shows the state and a knob bitmap sits at the left
 * edge when off, at the right edge when on, or under the finger while sliding. The view handles
 * its own touches: a short press toggles, a drag is settled by which half of the view it ends in,
 * and each change swaps the background and notifies the OnChangedListener only if the value
 * actually changed. setStatus sets the state from code through the same update path, so it also
 * notifies the listener.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldanix.sdk.common.ResourceUtils;

public final class SlipButton extends View implements View.OnTouchListener {
	
	//开关是否打开  
    private boolean mIsOpen;
    //按下位置（开始的位置）  
    private float mDownX;
	/**
	 * Current finger x while sliding; onDraw moves it back to the resting edge whenever no slide
	 * is in progress.
	 */
	private float mNowX;
    
	private int screenWidth;
	
    // 已经开始滑动（按下小按钮进行滑动或者点击）
    private boolean mIsOnSlip;

    //是否滑动了
 	private boolean mIsMoveAction;

    //点击的判定区域上限
    private int mIgnoreRegion;

    /**
     * Drawable ids are looked up by name in init and can be replaced through setBitmap.
     */
    private int mOnResourceId;
    private int mOffResourceId;
    private int mSlipResourceId;
    
	private Bitmap mSlipButton;
	
    private OnChangedListener mOnChangedListener;
    
    private Context mContext;
    
	public interface OnChangedListener {  
        void onChanged(View view, boolean status);  
    }  

    public SlipButton(Context context) {  
        super(context);
        mContext = context;
        init();  
    } 
    
    public SlipButton(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext = context;
        init();  
    } 
    
    /**
     * getWidth() is still 0 here, so mIgnoreRegion starts at 0; onMeasure sets it from the
     * measured width.
     */
    private void init() {
    	mOnResourceId = ResourceUtils.getDrawableId(mContext, "lib_background_slip_open");  
    	mOffResourceId = ResourceUtils.getDrawableId(mContext, "lib_background_slip_closed");
        mSlipResourceId = ResourceUtils.getDrawableId(mContext, "lib_button_slip");
        mSlipButton = BitmapFactory.decodeResource(getResources(), mSlipResourceId);
        setBackgroundResource(mOffResourceId);
        setOnTouchListener(this);
        mIgnoreRegion = getWidth() / 10;
        screenWidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置宏观高宽  
        setMeasuredDimension(mSlipButton.getWidth() * 2, mSlipButton.getHeight() + 2);
        // A move shorter than a tenth of the width still counts as a tap.
        mIgnoreRegion = getMeasuredWidth() / 10;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // 总背景图片  
        Rect 	leftRect 	= new Rect(0, 0, mSlipButton.getWidth(), mSlipButton.getHeight());
        // 总背景图片右边  
        Rect 	rightRect 	= new Rect(getWidth() - mSlipButton.getWidth(), 0, getWidth(), mSlipButton.getHeight());
        // 画笔  
        Paint 	paint 	= new Paint();
        // 设置按钮位置  
        float moveX;
        // 根据当前状态绘图  
        if (mIsOnSlip) {
            // The knob is centred on the finger. With an 80 px view and a 40 px knob, a finger at
            // 50 puts the knob's left edge at 30.
            if (mNowX >= getWidth()) {  
                // 滑到按钮右边  
                moveX = getWidth() - mSlipButton.getWidth() / 2;
            } else {  
                // 滑动中 
                moveX = mNowX - mSlipButton.getWidth() / 2;
            }  
        } else {  
            // 根据当前状态设置滑动按钮的位置  
            if (mIsOpen) {
            	moveX = rightRect.left;
            	mNowX = moveX;
            } else {
            	moveX = leftRect.left;
            	mNowX = moveX;
            }  
        }
        
        // 对开关位置进行异常判断：开关只能在两个指定值之间  
        if (moveX < 0) {
        	// Clamps the knob between 0 and width minus knob width; a finger at 70 would give 50,
        	// which is clamped to 40.
        	moveX = 0;
        } else if (moveX > getWidth() - mSlipButton.getWidth()) { 
        	moveX = getWidth() - mSlipButton.getWidth();
        }
        
        // 画滑块 
        canvas.drawBitmap(mSlipButton, moveX, 0, paint);
    }
	
	/**
     *  执行的动作：DOWN、UP、MOVE  
     * @param event 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) 
     */
	public boolean onTouch(View v, MotionEvent event) {
        // 根据动作来执行代码  
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 当屏幕检测到第一个触点按下之后就触发到这个事件  
        case MotionEvent.ACTION_DOWN:
        	// 按下位置超出控件范围时不处理
            if (event.getX() > getWidth() || event.getY() > getHeight()) {
                return false;
            }  
        	mDownX = event.getX();
            mNowX = mDownX;
            mIsMoveAction = false;
            break;  
        // 当触屏开始滑动时触发  
        case MotionEvent.ACTION_MOVE:
            mNowX = event.getX();  
            // 移动超过判定区域才算滑动  
            if (Math.abs(mNowX - mDownX) > mIgnoreRegion) {
                mIsMoveAction = true;  
                mIsOnSlip = true;
            }  
            break;  
        case MotionEvent.ACTION_UP:  
            mNowX = event.getX();  
            mIsOnSlip = false;  
            boolean lastStatus = mIsOpen;
			// A tap toggles the state; a slide sets it by the release side. With an 80 px view,
			// releasing at 45 is at least 40, so the switch opens.
			if (!mIsMoveAction) {
				mIsOpen = !mIsOpen;
			} else {
				if (mNowX >= (getWidth() / 2)) {
					mIsOpen = true;
				} else {
					mIsOpen = false;
				}
			}
            update(lastStatus);  
            break;  
        default:  
            // Any other action, ACTION_CANCEL included, ends the slide and sets the state from the
            // pointer's side of the middle.
            mIsOnSlip = false;  
            boolean lastStatus2 = mIsOpen;  
            // 滑动到前半段与后半段的分界: the middle of the view, as for a slide
            if (event.getX() < getWidth() / 2) {  
                mIsOpen = false;  
            } else {  
                mIsOpen = true;  
            }  
            update(lastStatus2);
            break;  
        }  
        // Redraws so onDraw places the knob for the new state or finger position.
        invalidate();  
        return true;
	}
	
	/** 
     * 1.重新设置按钮背景 
     * 2.检查当前的按钮的状态是否发生改变 
     * @param lastStatus 
     */  
    private void update(boolean lastStatus) {
    	// 根据开关状态设置背景  
        setBackground();
        // 判断当前按钮是否发生改变，然后通知监听器  
        callback(lastStatus);
    }

    /** 
     * 判断当前按钮是否发生改变，然后通知监听器 
     * @param lastStatus 
     */  
    private void callback(boolean lastStatus) {
    	// 与原来的状态相同时，不做响应  
        if (lastStatus == mIsOpen) {
            return;  
        }  
        // 若状态改变且改变监听器非空，调用接口  
        if (mOnChangedListener != null) {
            mOnChangedListener.onChanged(this, mIsOpen);
        }  
    }  

    /** 
     * 根据开关状态设置背景 
     */  
    private void setBackground() {
        if (mIsOpen) {
            setBackgroundResource(mOnResourceId);
        } else {
            setBackgroundResource(mOffResourceId);
        }  
    }  
	
	/** 
     * 为SlipButton设置一个监听器，在开关状态改变时回调 
     * @param listener 
     */  
    public void setOnChangedListener(OnChangedListener listener) {  
        mOnChangedListener = listener;  
    }  

    /** 
     *  设置开关按钮的当前状态  
     * @param status 为true，表示SlipButton的状态为开，否则状态为关  
     */  
	public void setStatus(boolean status) {
        // 获取原来开关状态  
        boolean lastState = mIsOpen;
        mIsOpen = status;
        // 手动设置  
        if (mIsOpen) {
			// 开绘制开的位置  
            mNowX = getWidth();
        } else {
			// 手动关绘制X轴位置
            mNowX = 0; 	
        }  
		update(lastState);  
	    // 重绘  
	    invalidate();  
	}
	
	public boolean getStatus() {
        return mIsOpen;
    }
	
	/**
	 * resIdLeft becomes the knob bitmap and the on/off ids replace the backgrounds, with the
	 * current state's background applied at once.
	 */
	public void setBitmap(int resIdOn, int resIdOff, int resIdLeft, int resIdRight) {
		mOnResourceId = resIdOn;
		mOffResourceId = resIdOff;
		mSlipResourceId = resIdLeft;
		// init() would read the default ids again, so only the knob and background are reloaded
		mSlipButton = BitmapFactory.decodeResource(getResources(), mSlipResourceId);
		setBackground();
	}
}
