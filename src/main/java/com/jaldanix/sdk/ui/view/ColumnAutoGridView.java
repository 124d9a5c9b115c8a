/*
 * A GridView that fits as many fixed-width columns as the screen allows and spreads the leftover
 * width evenly as horizontal spacing. Column width, spacing per orientation and side padding are
 * read as dp from the res-auto namespace and converted to pixels. The layout is recomputed on
 * every configuration change.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.jaldanix.sdk.util.DensityUtil;

public class ColumnAutoGridView extends GridView {
    public static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";

    private int mColumnNum;
    private int mColumnWidth;

    private int mHorizontalSpacingPort;
    private int mHorizontalSpacingLand;
    private int mLeftAndRightPadding;
    private Context mContext;

    /**
     * Both constructors read attrs directly, so this view needs an AttributeSet and cannot be
     * built from code with a null one.
     */
    public ColumnAutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttribute(context, attrs);
        initGridView();
    }

    public ColumnAutoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttribute(context, attrs);
        initGridView();
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        mColumnWidth = DensityUtil.dip2px(context, attrs.getAttributeIntValue(NAME_SPACE, "columnWidth", 0));
        mHorizontalSpacingLand = DensityUtil.dip2px(context, attrs.getAttributeIntValue(NAME_SPACE, "horizontalSpacingLand", 10));
        mHorizontalSpacingPort = DensityUtil.dip2px(context, attrs.getAttributeIntValue(NAME_SPACE, "horizontalSpacingPort", 10));
        mLeftAndRightPadding = DensityUtil.dip2px(context, attrs.getAttributeIntValue(NAME_SPACE, "paddingLeftAndRight", 0));
    }

    private void initGridView() {
        setPadding(mLeftAndRightPadding, 0, mLeftAndRightPadding, 0);

        updateLayout();
    }

    private void updateLayout() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int horizontalSpacing, totalWidth;
        // Taking the larger or smaller display dimension by orientation gives the same width
        // whether or not the metrics already reflect the rotation.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horizontalSpacing = mHorizontalSpacingLand;
            totalWidth = Math.max(dm.widthPixels, dm.heightPixels);
        } else {
            horizontalSpacing = mHorizontalSpacingPort;
            totalWidth = Math.min(dm.widthPixels, dm.heightPixels);
        }

        totalWidth -= mLeftAndRightPadding * 2;
        // n columns need n - 1 gaps, so n * w + (n - 1) * s <= T rearranges to n <= (T + s) / (w +
        // s). For example, T 1100, w 200 and s 20 give 1120 / 220 = 5 columns.
        mColumnNum = (totalWidth + horizontalSpacing) / (mColumnWidth + horizontalSpacing);
        setNumColumns(mColumnNum);

        if (mColumnNum > 1) {
            // Continuing the example, (1100 - 5 * 200) / 4 = 25 px of spacing. With one column
            // there are no gaps, so the spacing is left as it was.
            horizontalSpacing = (totalWidth - mColumnWidth * mColumnNum) / (mColumnNum - 1);
            setHorizontalSpacing(horizontalSpacing);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }
}
