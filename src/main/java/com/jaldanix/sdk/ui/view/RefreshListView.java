/*
 * Adds pull-down-to-refresh at the top and pull-up-to-load-more at the bottom of a ListView,
 * driven by one state field shared by both ends, moving between DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH and LOADING. onScroll records whether the first row is showing or the last
 * row is reached, and onTouchEvent uses those flags to route each touch to the header or footer
 * handler, which turn drag distance into padding and state changes. Releasing past the threshold
 * enters LOADING and calls the RefreshListener. The caller must then call onRefreshComplete or
 * onGetMoreComplete, since no drag at either end is handled while the shared state stays LOADING.
 * Footer loading also needs setHasMore(true).
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.sdk.util.Logger;

/**
 * Modifies an existing ListView for the usage of pull to refresh.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener{
    //滑动距离及坐标 
    private float mStartY;
    
    /**
     * Measured footer height in pixels; the footer is hidden by a bottom padding of minus this
     * value, and a pull-up reaches the load threshold once the drag divided by RATIO equals it.
     */
    private int mFooterHeight;
	/**
	 * With RATIO 3, a 90 px finger drag moves the header or footer padding by 30 px.
	 */
	private static final int RATIO = 3;// 实际的padding的距离与界面上偏移距离的比例   
    
    /**
     * Measured height of the header's tip layout; it is hidden by a top padding of minus this
     * value, and a pull-down passes the threshold once the drag divided by RATIO reaches it.
     */
    private int mHeaderHeight;

    /**
     * The four values of mState; header and footer share them, so the refresh names also describe
     * the load-more states.
     */
    private static final int RELEASE_To_REFRESH = 0;

    private static final int PULL_To_REFRESH = 1;

    private static final int DONE = 2;

    private static final int LOADING = 3;

    /**
     * Single state for both ends, starting at DONE; a LOADING at one end also blocks pulls at the
     * other.
     */
    private int mState;

    /**
     * Last totalItemCount from onScroll, which counts the header and footer rows too; used to keep
     * the last row selected during a pull-up.
     */
    private int mTotalItemCount;
    
    private Context mContext;
    
    private LinearLayout mHeaderLinearLayout;

    /**
     * Child of the header whose top padding is changed to slide the tip into view, while the
     * header itself only switches visibility.
     */
    private LinearLayout mRefreshTipLinearLayout;
    
    private LinearLayout mFooterLinearLayout;
    
    private ViewProgress mHeaderPullViewProgress;
    
    private ViewProgress mFooterPullViewProgress;
    
    private TextView mHeaderTipsTextView;
    
    private TextView mFooterTipsTextView;

    private RotateAnimation mAnimation;

    private RotateAnimation mReverseAnimation;

    // 用于保证 startY 的值在一个完整的 touch 事件中只被记录一次   
    private boolean isRecord;  
  
    //是否是第一次滑动
    private boolean isBack;
    
    /**
     * Set by onScroll when the first visible item is position 0.
     */
    private boolean canRefreshable;
    /**
     * Set by onScroll when the last row is on screen.
     */
    private boolean canGetMore;
    /**
     * Set only through setHasMore; the footer never starts a pull while it is false.
     */
    private boolean hasMore;

    private RefreshListener mRefreshListener;
    
    /**
     * Gates only the header pull; footer loading ignores it.
     */
    private boolean isRefreshEnable = true;
    
    /**
     * Listener given by the app; the list stays registered as its own scroll listener and forwards
     * both callbacks here.
     */
    private OnScrollListener mOnScrollListener;
    
    /**
     * True once the last scroll state was a fling, so the following idle state can collapse a
     * half-shown header or footer.
     */
    private boolean isFling = false;

    public interface RefreshListener {
    	
        /**
         * On Refresh is called when the user drags the list down while being at
         * the top of the list.
         */
        public void onRefresh();
        
        /**
         * Called when the footer is released past its threshold; loading ends when the caller
         * calls onGetMoreComplete.
         */
        public void more();
    }
    /**
     * Sets a listener for a refresh callback.
     * 
     * @param refreshListener
     *            The listener which is notified once the user initiates a
     *            refresh.
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Resources are resolved by name at run time against the context's package instead of through
     * compiled R constants; getIdentifier returns 0 when the name does not exist.
     */
    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    void init() {
        mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                getResId("lib_refresh_list_header", "layout"), null);
        mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout
                .findViewById(getResId("lib_refresh_layout", "id"));
        mHeaderPullViewProgress = (ViewProgress) mHeaderLinearLayout.findViewById(getResId(
                "lib_progress", "id"));
        mHeaderPullViewProgress.stopAnimation();
        mHeaderTipsTextView = (TextView) mHeaderLinearLayout.findViewById(getResId(
                "lib_refresh_text_tip", "id"));
        // The header is not laid out yet, so it is measured by hand here; without this
        // getMeasuredHeight would return 0 and the negative padding would not hide anything.
        measureView(mHeaderLinearLayout);
        mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();
        mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
        mHeaderLinearLayout.invalidate();
        // Passing false for isSelectable keeps the header row from being selected or clicked as a
        // list item.
        addHeaderView(mHeaderLinearLayout, null, false);
        // Calls the superclass directly because the overridden setOnScrollListener only stores a
        // forward target, so the list would never receive scroll callbacks.
        super.setOnScrollListener(this);
        // Two 180-degree rotations about the view centre, each 200 ms and linear, holding their
        // end angle after finishing.
        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(200);
        mAnimation.setFillAfter(true);
        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);
        mState = DONE;
        canRefreshable = false;
        
        mFooterLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                getResId("lib_refresh_list_footer", "layout"), null);
        mFooterPullViewProgress = (ViewProgress) mFooterLinearLayout.findViewById(getResId(
                "lib_progress", "id"));
        mFooterPullViewProgress.stopAnimation();
        mFooterTipsTextView = (TextView) mFooterLinearLayout.findViewById(getResId(
                "lib_loading_text_tip", "id"));
        measureView(mFooterLinearLayout);
        mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
        // Bottom padding of minus the footer height hides it; both header and footer then stay
        // GONE until a pull begins.
        mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
        addFooterView(mFooterLinearLayout, null, false);
        mFooterLinearLayout.setVisibility(View.GONE);
        mHeaderLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Activate or deactivate pull to refresh
     * 
     * @param refreshEnable
     *            Flag to set pull to refresh to enable or disable. True for
     *            enable otherwise false
     */
    public void setRefreshEnable(boolean refreshEnable) {
        isRefreshEnable = refreshEnable;
    }

    /**
     * Changes the text which shows up on the list header
     * 
     * @param tipsText
     *            Tips text to set
     */
    public void setTipsText(String tipsText) {
        // The same text goes to both the header and the footer tip.
        mHeaderTipsTextView.setText(tipsText);
        mFooterTipsTextView.setText(tipsText);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	Logger.log("onTouchEvent");
    	// The header wins when both flags are set; super.onTouchEvent always runs afterwards, so
    	// normal scrolling still happens during a pull.
    	if(canRefreshable && isRefreshEnable) {
    		Logger.log("canRefreshable = " + canRefreshable);
            refreshTouchEvent(ev);
    	}else if(canGetMore && hasMore) {
    		Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
    		getMoreTouchEvent(ev);
    	}else if(ev.getActionMasked() == MotionEvent.ACTION_UP
    			|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
    		// a gesture that ends away from both ends still ends, so the next one records anew
    		isRecord = false;
    	}
    	return super.onTouchEvent(ev);
    }
    
	/**
	 * Mirrors refreshTouchEvent with the drag measured upward (mStartY - tempY) and applied as
	 * bottom padding. Example with a 60 px footer: dragging up 90 px gives 90 / 3 = 30 < 60, so
	 * the state is PULL_To_REFRESH and the padding is -60 + 30 = -30; dragging up 180 px gives 60
	 * >= 60 and switches to RELEASE_To_REFRESH.
	 */
	private void getMoreTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			Logger.log("ACTION_DOWN");
			// 获取ACTION_DOWN时的坐标
			// 且获取第一个ACTION_DOWN时候才获取(防止多个手指获取多次)
			if (!isRecord) {
				isRecord = true;
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.log("ACTION_MOVE");
			int tempY = (int) ev.getY();
			// 还没开始记录（还没有下拉或者上拉）
			if (!isRecord) {
				isRecord = true;
				mStartY = tempY;
			}
			// The state checks below are separate ifs, so a state changed in one block is seen by
			// later blocks in the same event; for example DONE turns into PULL_To_REFRESH and gets
			// its padding applied at once.
			if (mState != LOADING && isRecord) {
				if (mState == RELEASE_To_REFRESH) {
					// Keeps the last row selected so the list stays at its end while the footer
					// grows.
					setSelection(mTotalItemCount - 1);
					if (((mStartY - tempY) / RATIO < mFooterHeight)
							&& (mStartY - tempY) > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					} else if (mStartY - tempY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}

				}
				if (mState == PULL_To_REFRESH) {
					setSelection(mTotalItemCount - 1);
					if ((mStartY - tempY) / RATIO >= mFooterHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
					} else if (mStartY - tempY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}

				}

				// 上拉时开始显示加载尾部
				if (mState == DONE) {
					if (mStartY - tempY > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
				}

				// 更新footView的size
				if (mState == PULL_To_REFRESH) {
					mFooterLinearLayout.setPadding(0, 0, 0, (int) (-1
							* mFooterHeight + (mStartY - tempY) / RATIO));

				}

				// 更新footView的padding
				if (mState == RELEASE_To_REFRESH) {
					// Past the threshold the padding turns positive; dragging up 240 px with a 60
					// px footer gives 80 - 60 = 20.
					mFooterLinearLayout.setPadding(0, 0, 0,
							(int) (((mStartY - tempY) / RATIO) - mFooterHeight));
				}

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Logger.log("ACTION_UP");
			// A short pull collapses the footer; a pull past the threshold enters LOADING, pins
			// the footer open and asks the listener for more rows.
			if (mState != LOADING) {
				if (mState == DONE) {
					// 什么都不做
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeFooterViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeFooterViewByState();
					onGetMore();
				}
			}
			// Clearing isRecord lets the next gesture record a fresh start point.
			isRecord = false;
			isBack = false;
			break;
		default:
			break;
		}

	}
    
    
    /**
     * Turns downward drag distance into header state and padding. Example with a 60 px tip height:
     * dragging down 90 px gives 30 < 60, so the state is PULL_To_REFRESH with top padding -30; 180
     * px reaches 60 and gives RELEASE_To_REFRESH with padding 0.
     */
    private void refreshTouchEvent(MotionEvent ev) {
        switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 获取ACTION_DOWN时的坐标
			// 且获取第一个ACTION_DOWN时候才获取(防止多个手指获取多次) 
			if (!isRecord) {
				isRecord = true;
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			// 还没开始记录（还没有下拉或者上拉） 
			if (!isRecord) {
				isRecord = true;
				mStartY = tempY;
			}
			// A refresh already in LOADING ignores further moves until onRefreshComplete resets
			// the state.
			if (isRecord && mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					setSelection(0);
					if (((tempY - mStartY) / RATIO < mHeaderHeight)
							&& (tempY - mStartY) > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - mStartY <= 0) {
						// 一下子快速拉到了顶部
						mState = DONE;
						changeHeaderViewByState();
					}

				}
				if (mState == PULL_To_REFRESH) {
					// 能够通过下拉显示提示拉动文字了
					setSelection(0);
					if ((tempY - mStartY) / RATIO >= mHeaderHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY - mStartY <= 0) {
						// 一下子快速拉到了顶部
						mState = DONE;
						changeHeaderViewByState();
					}

				}

				// 下拉时开始显示刷新头
				if (mState == DONE) {
					if (tempY - mStartY > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}

				// 更新headView的size
				if (mState == PULL_To_REFRESH) {
					// The top padding runs from minus the tip height toward 0 as the drag grows; a
					// 90 px drag with a 60 px tip gives -60 + 30 = -30.
					mRefreshTipLinearLayout.setPadding(0, (int) (-1 * mHeaderHeight
							+ (tempY - mStartY) / RATIO), 0, 0);
				}

				// 更新headView的padding
				if (mState == RELEASE_To_REFRESH) {
					mRefreshTipLinearLayout.setPadding(0,
							(int) (((tempY - mStartY) / RATIO) - mHeaderHeight), 0, 0);
				}

			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mState != LOADING) {
				if (mState == DONE) {
					// 什么都不做
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
				// LOADING lasts until the caller calls onRefreshComplete; if no listener is set,
				// the header stays open until then.
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecord = false;
			isBack = false;
			
			break;
		default:
			break;
		}
        	
    }
    
    /**
     * PULL_To_REFRESH shows the header with the progress stopped, DONE hides it and restores the
     * hiding padding, and LOADING pins the padding at 0 and starts the progress;
     * RELEASE_To_REFRESH changes nothing here because the touch handler sets its padding.
     */
    private void changeHeaderViewByState() {
        switch(mState) {
        case PULL_To_REFRESH:
        	mHeaderLinearLayout.setVisibility(View.VISIBLE);
            mHeaderPullViewProgress.stopAnimation();  
            if(isBack) {
            	isBack = false;  
            }
            break;
		case DONE:
			mHeaderLinearLayout.setVisibility(View.GONE);
			mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
			break;
		case LOADING:
            mHeaderPullViewProgress.startAnimation();
			mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
			break;
		default:
			break;
        }
    }
    
    /**
     * Same mapping as for the header, applied to the footer's bottom padding and progress;
     * RELEASE_To_REFRESH only logs, because getMoreTouchEvent sets its padding.
     */
    private void changeFooterViewByState() {
    	switch(mState) {
		case DONE:
			Logger.log("DONE");  
			mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight); 
			mFooterLinearLayout.setVisibility(View.GONE); 
			break;
		case PULL_To_REFRESH:
			Logger.log("PULL_To_REFRESH"); 
			mFooterLinearLayout.setVisibility(View.VISIBLE);
            mFooterPullViewProgress.stopAnimation();
            if(isBack) {
            	isBack = false;  
            }
			break;
		case RELEASE_To_REFRESH:
			Logger.log("RELEASE_To_REFRESH");  
			break;
		case LOADING:
			Logger.log("LOADING"); 
			mFooterLinearLayout.setPadding(0, 0, 0, 0);
            mFooterPullViewProgress.startAnimation();
			break;
		default:
			break;
		}
    	
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.log("onScroll");
        // Stored so that getMoreTouchEvent can select the last row.
        mTotalItemCount = totalItemCount;
        Logger.log("mTotalItemCount = " + mTotalItemCount + ", firstVisibleItem = "
				+ firstVisibleItem + ", visibleItemCount = " + visibleItemCount);
        
		if(firstVisibleItem == 0) {
			canRefreshable = true;
		}else {
			canRefreshable = false;
		}
		
		// canGetMore is only recomputed away from the top, so while the first row shows it keeps
		// its old value and the header wins the routing anyway. Example: 10 total, first visible
		// 3, 7 visible gives 3 + 7 >= 10, so canGetMore is true.
		if(!canRefreshable) {
			if((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				canGetMore = true;
			}else {
				canGetMore = false;
			}
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener
					.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the app's listener; onScroll and onScrollStateChanged pass each event on
		// after their own handling.
		mOnScrollListener = l;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			Logger.log("SCROLL_STATE_IDLE");
			// A fling that comes to rest resets the state to DONE and collapses whichever of
			// header or footer is currently eligible; a refresh or load still running keeps LOADING.
			if(isFling && mState != LOADING) {
				mState = DONE;
				if(canRefreshable && isRefreshEnable) {
		    		Logger.log("canRefreshable = " + canRefreshable);
		            changeHeaderViewByState();
		    	}else if(canGetMore && hasMore) {
		    		Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
		            changeFooterViewByState();
		    	}
			}
			isFling = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Logger.log("SCROLL_STATE_TOUCH_SCROLL");
			isFling = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			Logger.log("SCROLL_STATE_FLING");
			isFling = true;
			break;
		default:
			break;
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Call when a refresh finishes; it returns the shared state to DONE and hides the header,
	 * which lets pulls at either end work again.
	 */
	public void onRefreshComplete() {
		Logger.log("onRefreshComplete");
        mState = DONE;
        changeHeaderViewByState();
    }  
	
	/**
	 * Call when loading more finishes; it returns the state to DONE and hides the footer.
	 */
	public void onGetMoreComplete() {
		Logger.log("onGetMoreComplete");
		mState = DONE;
		changeFooterViewByState();
	}
	
	/**
	 * 系统不会帮我们去计算HeaderView中具体的宽高，这里强行进行measure，之后即可得到测量后的宽高。
	 * 根据子视图的LayoutParams得到widthMeasureSpec和heightMeasureSpec。
	 * @param child
	 */
	private void measureView(View child) {
		// Inflating with a null parent leaves the view without LayoutParams, so a match-width,
		// wrap-height default is used for measuring.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int childHeightSpec;
		int lpHeight =lp.height;
		// A positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they take the UNSPECIFIED branch and the view is sized to its content.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 
					MeasureSpec.EXACTLY);
		}else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

    /**
     * Invoked when the refresh view is being pulled or has been pulled far
     * enough to initiate a refresh action.
     */
    private void onRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }
    
    /**
     * Allows the footer pull only while true.
     */
    public void setHasMore(boolean hasMore) {
    	this.hasMore = hasMore;
    }
    
    private void onGetMore() {
    	if(mRefreshListener != null) {
    		mRefreshListener.more();
    	}
    }

}
