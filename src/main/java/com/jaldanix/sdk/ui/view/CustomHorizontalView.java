/*
 * A horizontally scrolling strip that holds a GridView inflated from a layout resource and forces
 * it into a single row. refreshLayout sets the grid's column count to the adapter's item count and
 * its width to the exact width of those columns plus gaps, which lets the scroll view scroll
 * across it. resetLayout shows or hides the strip based on a given view's selected state, and
 * showing it with items scrolls to the end. A configuration change rebuilds the row and scrolls
 * back to the start.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.ViewInjector;

public class CustomHorizontalView extends HorizontalScrollView {


    public static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";

    /**
     * Expected to be set by the injection step in initView, before initView configures it.
     */
    @Tag(name = "lib_image_gallery", value = "id")
    private GridView mImageGridView;

    private BaseAdapter mAdapter;
    private Context mContext;

    private int mColumnWidth;
    private int mHorizontalSpacing;
    private int mPaddingLeftAndRight;
    private int mPaddingTopAndBottom;

    public CustomHorizontalView(Context context) {
        super(context);
        this.mContext = context;
        initAttribute(context, null);
        initView();
    }

    public CustomHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttribute(context, attrs);
        initView();
    }

    public CustomHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttribute(context, attrs);
        initView();
    }

    // attrs 为空时使用默认值
    private void initAttribute(Context context, AttributeSet attrs) {
        mColumnWidth = DensityUtil.dip2px(context, attrs == null ? 80 : attrs.getAttributeIntValue(NAME_SPACE, "columnWidth", 80));
        mHorizontalSpacing = DensityUtil.dip2px(context, attrs == null ? 10 : attrs.getAttributeIntValue(NAME_SPACE, "horizontalSpacing", 10));
        mPaddingLeftAndRight = DensityUtil.dip2px(context, attrs == null ? 8 : attrs.getAttributeIntValue(NAME_SPACE, "paddingLeftAndRight", 8));
        mPaddingTopAndBottom = DensityUtil.dip2px(context, attrs == null ? 10 : attrs.getAttributeIntValue(NAME_SPACE, "paddingTopAndBottom", 10));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout(false);
    }

    private void initView() {
        // The layout is attached directly to this scroll view, and the injection must run before
        // the grid field is used on the next lines.
        ViewInjector.injectViews(this, ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getResourceId(mContext, "lib_horizontal_listview",
                        "layout"), this, true));
        setPadding(mPaddingLeftAndRight, mPaddingTopAndBottom, mPaddingLeftAndRight, mPaddingTopAndBottom);
        mImageGridView.setColumnWidth(mColumnWidth);
        mImageGridView.setHorizontalSpacing(mHorizontalSpacing);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
        mImageGridView.setAdapter(this.mAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mImageGridView.setOnItemClickListener(itemClickListener);

    }

    /**
     * The strip follows the given view's selected state, so that view can act as a toggle.
     */
    public void resetLayout(View view) {
        if (view.isSelected()) {
            showLayout();
        } else {
            hiddenLayout();
        }
    }

    private void showLayout() {
        this.setVisibility(View.VISIBLE);
        // Only a non-empty adapter triggers a rebuild and scroll. An empty strip is just made
        // visible.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            refreshLayout(true);
        }
    }

    private void hiddenLayout() {
        this.setVisibility(View.GONE);
    }

    /**
     * Notifies the adapter, then sizes the grid as a single row of count columns so its width
     * matches the content.
     */
    public void refreshLayout(boolean isScrollToEnd) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            // 按条目个数计算总宽度
            final int totalWidth;
            int count = mAdapter.getCount();
            mImageGridView.setNumColumns(count);
            // Without stretching, each column stays at mColumnWidth, so the computed total width
            // matches the columns exactly.
            mImageGridView.setStretchMode(GridView.NO_STRETCH);
            // For example, 4 items with 240 px columns and 30 px spacing give 4 * 240 + 3 * 30 =
            // 1050 px.
            totalWidth = count * mColumnWidth + (count - 1) * mHorizontalSpacing;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mImageGridView.setLayoutParams(params);

            if (isScrollToEnd) {
                // The scroll is posted instead of run at once, so it executes after the current
                // message, once the relayout requested with the new width can take effect. The
                // target x is the full content width, so the scroll goes to the end.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(totalWidth, getHeight());
                    }
                }, 5L);
            } else {
                // Scrolls back to the start without delay. This is used on configuration change.
                smoothScrollTo(0, getHeight());
            }
        }
    }

}
