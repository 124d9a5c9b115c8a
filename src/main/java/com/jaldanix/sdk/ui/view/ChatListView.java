/*
 * A ListView that turns a drag past its bottom end into a refresh request and a drag past its top
 * end into a load-more request. onScroll records whether the last row (canRefreshable) or the
 * first row (canGetMore) is visible, and onTouchEvent uses those flags to route each gesture to
 * refreshTouchEvent (bottom, footer view) or getMoreTouchEvent (top, header view). Both handlers
 * share mState, mStartY and isRecord, and move through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH
 * and LOADING. They reveal the end view by turning drag distance divided by RATIO into padding.
 * Releasing in RELEASE_To_REFRESH calls the RefreshListener, and the caller must then call
 * onRefreshComplete or onGetMoreComplete to leave LOADING.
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

public class ChatListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Y of the current gesture's start. It is a float, so (mStartY - tempY) / RATIO is a floating
     * division, and it is cast to int only when it becomes a padding value.
     */
    private float mStartY;
    /**
     * Measured height of the header's tip block. It serves as both the hidden top offset and the
     * drag distance (after RATIO) needed to reach RELEASE_To_REFRESH at the top.
     */
    private int mHeaderHeight;
    /**
     * Measured height of the footer. It serves as the hidden bottom offset and as the drag
     * threshold at the bottom end.
     */
    private int mFooterHeight;

    private static final int RATIO = 3;   //实际内容高度与滑动距离的比例，只是一个系数，数值越大，滞涩感越大

    private static final int RELEASE_To_REFRESH = 0;// 放开刷新
    private static final int PULL_To_REFRESH = 1;// 下拉刷新
    private static final int DONE = 2;// 已加载完毕或没有加载
    private static final int LOADING = 3;// 加载中
    /**
     * A single state shared by both ends, written by both touch handlers, by onScrollStateChanged
     * and by the two *Complete methods. While it is LOADING, every pull gesture is ignored.
     */
    private int mState;//当前按钮（anchor）状态

    private boolean canRefreshable = false; // 列表是否到末端
    private boolean isRefreshEnable = true; // 下拉可否刷新数据
    private boolean canGetMore;//列表是否到顶端
    /**
     * Defaults to false, so the top-end pull is inactive until setHasMore(true) is called.
     */
    private boolean hasMore; //否还有更多数据
    /**
     * Set once a gesture's start Y is stored in mStartY. It is cleared on ACTION_UP or
     * ACTION_CANCEL so the next gesture measures from its own start.
     */
    private boolean isRecord;

    private boolean isBack;//判断下状态

    private LinearLayout mHeaderLinearLayout;
    private LinearLayout mRefreshTipLinearLayout;

    private ViewProgress mHeaderPullViewProgress;
    private TextView mHeaderTipsTextView;

    private LinearLayout mFooterLinearLayout;
    private ViewProgress mFooterPullViewProgress;
    private TextView mFooterTipsTextView;

    private int mTotalItemCount;

    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;

    private RefreshListener mRefreshListener;
    private OnScrollListener mOnScrollListener;

    public void setOnRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;

    }

    /**
     * Looks a resource up by name in the host app's package at run time and returns 0 when no such
     * resource exists.
     */
    private int getResId(String name, String type) {
        return this.mContext.getResources().getIdentifier(name, type, this.mContext.getPackageName());
    }

    /**
     * Go-back callback.
     */
    public interface IGoBackListener {
        void finish();
    }

    /**
     * Refresh interface.
     */
    public interface RefreshListener {
        void onRefresh();

        void more();
    }

    private Context mContext;

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Builds the header and the footer, measures them before any layout pass to learn their
     * heights, and hides both by shifting them off by their own height and setting them GONE.
     */
    void init() {
        //listView header
        mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(this.mContext).inflate(getResId("lib_refresh_list_header", "layout"), null);
        mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout.findViewById(getResId("lib_refresh_layout", "id"));
        mHeaderPullViewProgress = (ViewProgress) mHeaderLinearLayout.findViewById(getResId("lib_progress", "id"));
        mHeaderTipsTextView = (TextView) mHeaderLinearLayout.findViewById(getResId("lib_refresh_text_tip", "id"));

        // The view is not attached yet, so it is measured by hand here. Without this,
        // getMeasuredHeight would return 0 and the hide offset and drag threshold would both be 0.
        measureView(mHeaderLinearLayout);
        mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();
        // A negative top padding equal to the block's height pushes the tip entirely above the
        // header's visible area.
        mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
        mHeaderLinearLayout.invalidate();

        // Passing false makes the header row unselectable as a list item.
        addHeaderView(mHeaderLinearLayout, null, false);
        // setOnScrollListener is overridden below to store an outside listener, so the super call
        // is what registers this view as its own scroll listener.
        super.setOnScrollListener(this);

        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(200);
        mAnimation.setFillAfter(true);

        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);

        mState = DONE;//状态
        canRefreshable = false;

        //listView footer
        mFooterLinearLayout = (LinearLayout) LayoutInflater.from(this.mContext).inflate(getResId("lib_refresh_list_footer", "layout"), null);
        mFooterPullViewProgress = (ViewProgress) mFooterLinearLayout.findViewById(getResId("lib_progress", "id"));
        mFooterTipsTextView = (TextView) mFooterLinearLayout.findViewById(getResId("lib_loading_text_tip", "id"));

        measureView(mFooterLinearLayout);
        mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
        // The footer is hidden the same way, but with bottom padding, because it is revealed by
        // pulling upward.
        mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);

        addFooterView(mFooterLinearLayout, null, false);

        // Both end views stay GONE until a drag enters PULL_To_REFRESH, which makes the matching
        // one VISIBLE.
        mFooterLinearLayout.setVisibility(View.GONE);
        mHeaderLinearLayout.setVisibility(View.GONE);
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.isRefreshEnable = refreshEnable;
    }

    public void setTipsText(String s) {
        mHeaderTipsTextView.setText(s);
        mFooterTipsTextView.setText(s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("onTouchEvent");

        // The bottom end wins when both ends qualify. For example, in a list shorter than the
        // screen, the first row is 0 and every row is visible, so the gesture takes the refresh
        // path.
        if (canRefreshable && isRefreshEnable) {
            Logger.debug("canRefreshable = " + canRefreshable);
            refreshTouchEvent(event);
        } else if (canGetMore && hasMore) {
            Logger.debug("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
            getMoreTouchEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // a gesture that ends away from both ends still ends, so the next one records anew
            isRecord = false;
        }


        // Every event still reaches ListView, so normal scrolling continues alongside the pull
        // handling.
        return super.onTouchEvent(event);
    }


    /**
     * 下拉刷新相关滑动事件
     *
     * @param event
     */
    private void refreshTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //按下
            case MotionEvent.ACTION_DOWN: {
                Logger.debug("ACTION_DOWN");

                // DOWN may arrive before canRefreshable turns true. In that case the first MOVE
                // handled here records the start instead.
                if (!isRecord) {
                    isRecord = true;
                    mStartY = (int) event.getY();
                }
                break;
            }
            //放开
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Logger.debug("ACTION_UP");
                // LOADING ignores the release. A release short of the threshold cancels back to
                // DONE, and a release past it starts loading.
                if (mState != LOADING) {
                    if (mState == DONE) {
                        // 什么都不做
                    }
                    if (mState == PULL_To_REFRESH) {
                        mState = DONE;
                        changeFooterViewByState();
                    }

                    if (mState == RELEASE_To_REFRESH) {
                        // mState is set to LOADING before the callback runs, so later gestures are
                        // ignored until onRefreshComplete is called.
                        mState = LOADING;
                        changeFooterViewByState();
                        onRefresh();
                    }
                }

                isRecord = false;
                isBack = false;

                break;
            }
            //滑动事件处理
            case MotionEvent.ACTION_MOVE: {
                Logger.debug("ACTION_MOVE");
                int tempY = (int) event.getY();
                if (!isRecord) {
                    isRecord = true;
                    mStartY = tempY;
                }

                // The checks below are separate ifs rather than else-ifs, so a state entered in
                // one block is seen by the next within the same MOVE. For example, DONE becomes
                // PULL_To_REFRESH and its padding is applied in the same event.
                if (mState != LOADING && isRecord) {
                    // 可以松开刷新了
                    if (mState == RELEASE_To_REFRESH) {

                        // Keeps the last position, which is the footer row, in view while its
                        // padding grows.
                        setSelection(mTotalItemCount - 1);

                        // 往上推了，推到了分割线
                        if (((mStartY - tempY) / RATIO < mFooterHeight) && (mStartY - tempY) > 0) {
                            mState = PULL_To_REFRESH;
                            changeFooterViewByState();
                        }
                        // 回到起点，恢复初始状态
                        else if (mStartY - tempY <= 0) {
                            mState = DONE;
                            changeFooterViewByState();
                        }
                    }

                    // 还没有到达刷分割线
                    if (mState == PULL_To_REFRESH) {
                        setSelection(mTotalItemCount - 1);
                        // 上推到可以进入RELEASE_TO_REFRESH的状态
                        if ((mStartY - tempY) / RATIO >= mFooterHeight) {
                            mState = RELEASE_To_REFRESH;
                            isBack = true;
                            changeFooterViewByState();
                        } else if (mStartY - tempY <= 0) {
                            mState = DONE;
                            changeFooterViewByState();
                        }
                    }

                    // 还没有到达刷新分割线，且手指往上移
                    if (mState == DONE) {
                        if (mStartY - tempY > 0) {
                            mState = PULL_To_REFRESH;
                            changeFooterViewByState();
                        }
                    }

                    //正在上推中不断改变其padding值
                    if (mState == PULL_To_REFRESH) {
                        // With mFooterHeight 60 and a 90 px drag, the bottom padding is -60 + 30 =
                        // -30, so half of the footer shows.
                        mFooterLinearLayout.setPadding(0, 0, 0, (int) (-1 * mFooterHeight + (mStartY - tempY) / RATIO));
                    }
                    //最后滑到可以释放状态，将footer显示出来
                    if (mState == RELEASE_To_REFRESH) {
                        // Past the threshold the padding becomes positive. For example, a 240 px
                        // drag gives 80 - 60 = 20 px of extra space under the footer.
                        mFooterLinearLayout.setPadding(0, 0, 0, (int) ((mStartY - tempY) / RATIO - mFooterHeight));
                    }
                }

                break;
            }
        }
    }

    /**
     * 读取更多相关滑动事件
     *
     * @param event
     */
    private void getMoreTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //按下
            case MotionEvent.ACTION_DOWN: {
                if (!isRecord) {
                    isRecord = true;
                    mStartY = (int) event.getY();
                }
                break;
            }
            //放开
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mState != LOADING) {
                    if (mState == DONE) {
                        // 什么都不做
                    }
                    if (mState == PULL_To_REFRESH) {
                        mState = DONE;
                        changeHeaderViewByState();
                    }

                    if (mState == RELEASE_To_REFRESH) {
                        mState = LOADING;
                        changeHeaderViewByState();
                        onGetMore();
                    }
                }

                isRecord = false;
                isBack = false;

                break;
            }
            //滑动事件处理
            case MotionEvent.ACTION_MOVE: {
                int tempY = (int) event.getY();
                if (!isRecord) {
                    isRecord = true;
                    mStartY = tempY;
                }

                // Mirrors the bottom-end logic, with the drag direction reversed (tempY - mStartY,
                // a downward drag) and the header's tip block and mHeaderHeight used instead.
                if (isRecord && mState != LOADING) {
                    // 可以松开读取更多了
                    if (mState == RELEASE_To_REFRESH) {

                        setSelection(0);

                        // 往下推了，推到了分割线
                        if (((tempY - mStartY) / RATIO < mHeaderHeight)
                                && (tempY - mStartY) > 0) {
                            mState = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        // 回到起点，恢复初始状态
                        else if (tempY - mStartY <= 0) {
                            mState = DONE;
                            changeHeaderViewByState();
                        }
                    }

                    // 还没有到达刷分割线
                    if (mState == PULL_To_REFRESH) {

                        setSelection(0);

                        // 下拉到可以进入RELEASE_TO_REFRESH的状态
                        if ((tempY - mStartY) / RATIO >= mHeaderHeight) {
                            mState = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                        }
                        // 上推到顶了
                        else if (tempY - mStartY <= 0) {
                            mState = DONE;
                            changeHeaderViewByState();
                        }
                    }

                    // 还没有到达刷新分割线，且手指往下移
                    if (mState == DONE) {
                        if (tempY - mStartY > 0) {
                            mState = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }

                    //正在下拉中不断改变其padding值
                    if (mState == PULL_To_REFRESH) {
                        // With mHeaderHeight 60 and a 90 px downward drag, the top padding is -60
                        // + 30 = -30.
                        mRefreshTipLinearLayout.setPadding(0,
                                (int) (-1 * mHeaderHeight + (tempY - mStartY)
                                        / RATIO), 0, 0);

                    }

                    if (mState == RELEASE_To_REFRESH) {
                        mRefreshTipLinearLayout
                                .setPadding(0, (int) ((tempY - mStartY)
                                        / RATIO - mHeaderHeight), 0, 0);
                    }
                }

                break;
            }
        }
    }

    /**
     * 获取更多 相关View操作
     */
    private void changeHeaderViewByState() {
        // There is no RELEASE_To_REFRESH case, so in that state the header keeps the padding set
        // by the move handler.
        switch (mState) {
            case PULL_To_REFRESH:

                mHeaderLinearLayout.setVisibility(View.VISIBLE);
                mHeaderPullViewProgress.clearAnimation();

                break;

            case LOADING:
                // While loading, the full tip block shows at its natural height, whatever the drag
                // had stretched it to.
                mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
                mHeaderPullViewProgress.startAnimation();

                break;
            case DONE:

                mHeaderLinearLayout.setVisibility(View.GONE);
                // Restores the hidden offset so the next pull starts from fully hidden.
                mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新 相关View操作
     */
    private void changeFooterViewByState() {
        // Drives the bottom-end footer view. RELEASE_To_REFRESH only logs, because the footer's
        // padding in that state is set by refreshTouchEvent.
        switch (mState) {
            case RELEASE_To_REFRESH:
                Logger.debug("RELEASE_To_REFRESH");

                break;
            case PULL_To_REFRESH:
                Logger.debug("PULL_To_REFRESH");

                mFooterLinearLayout.setVisibility(View.VISIBLE);
                mFooterPullViewProgress.stopAnimation();

                if (isBack) {
                    isBack = false;
                }
                break;

            case LOADING:
                Logger.debug("LOADING");

                // Shows the footer at its natural height for as long as loading lasts.
                mFooterLinearLayout.setPadding(0, 0, 0, 0);
                mFooterPullViewProgress.startAnimation();

                break;
            case DONE:
                Logger.debug("DONE");
                // Restores the hidden offset and removes the footer from layout.
                mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
                mFooterLinearLayout.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Logger.debug("onScroll");
        mTotalItemCount = totalItemCount;
        Logger.debug("mTotalItemCount = " + mTotalItemCount + ", firstVisibleItem = " + firstVisibleItem + ", " +
                "visibleItemCount = " + visibleItemCount);

        //设置该两个true,滑动时同时触发刷新和读取过去消息状态，在内部判断处理
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            canRefreshable = true;
        } else {
            canRefreshable = false;
        }

        if (firstVisibleItem == 0) {
            canGetMore = true;
        } else {
            canGetMore = false;
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view,
                    firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only the outside listener is replaced. This view stays registered with the super class,
        // and onScroll and onScrollStateChanged forward to mOnScrollListener after their own work.
        mOnScrollListener = l;
    }

    private boolean isFling;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                Logger.debug("SCROLL_STATE_IDLE");
                // Once a fling comes to rest, the state is set back to DONE and the end view that
                // is currently reachable is reset; a refresh or load still running keeps LOADING.
                if (isFling && mState != LOADING) {
                    mState = DONE;
                    if (canRefreshable && isRefreshEnable) {
                        Logger.debug("canRefreshable = " + canRefreshable);
                        changeFooterViewByState();
                    } else if (canGetMore && hasMore) {
                        Logger.debug("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
                        changeHeaderViewByState();
                    }
                }
                isFling = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Logger.debug("SCROLL_STATE_TOUCH_SCROLL");
                // IScrollListener fires when dragging or flinging starts, but not on idle.
                callbackScrollListener();
                isFling = false;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                Logger.debug("SCROLL_STATE_FLING");
                callbackScrollListener();
                isFling = true;
                break;
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Must be called after RefreshListener.onRefresh has finished. Until then mState stays LOADING
     * and no pull at either end is handled.
     */
    public void onRefreshComplete() {
        Logger.debug("onRefreshComplete");
        mState = DONE;
        changeFooterViewByState();
    }

    /**
     * Counterpart for RefreshListener.more. It hides the header and restores its offset.
     */
    public void onGetMoreComplete() {
        Logger.debug("onGetMoreComplete");
        mState = DONE;
        changeHeaderViewByState();
    }

    /**
     * Measures a detached view so its natural size can be read before the first layout.
     */
    private void measureView(View child) {
        android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
        // Views inflated with a null root carry no layout params, so default params of full width
        // and wrapped height are used.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // An explicit positive height is measured exactly. Otherwise the height is UNSPECIFIED, so
        // the child reports the height its content needs.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * With no listener the state still becomes LOADING, so onRefreshComplete is still needed to
     * unlock gestures.
     */
    private void onRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /**
     * Gates the top-end pull. When false, a gesture at the top passes straight through to
     * ListView.
     */
    public void setHasMore(boolean has) {
        this.hasMore = has;
    }

    private void onGetMore() {
        if (mRefreshListener != null) {
            mRefreshListener.more();
        }
    }

    private IScrollListener mScrollListener;

    /**
     * A start-of-scroll notification, separate from AbsListView.OnScrollListener.
     */
    public interface IScrollListener {
        void onScroll();
    }

    private void callbackScrollListener() {
        if (mScrollListener != null) {
            mScrollListener.onScroll();
        }
    }

    public void setScrollListener(IScrollListener listener) {
        this.mScrollListener = listener;
    }
}
