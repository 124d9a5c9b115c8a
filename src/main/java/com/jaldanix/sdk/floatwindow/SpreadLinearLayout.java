/*
 * Linear layout of the floating menu's buttons, inflated from XML. A custom flag attribute picks
 * the button order so the same three items appear mirrored for a left or right logo. Each button
 * gets a fixed 50 dp width and full height, with a separator between neighbours. Two setters
 * change one horizontal padding while keeping the other three sides.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaldanix.sdk.Proguard;
import com.jaldanix.sdk.util.DensityUtil;

public class SpreadLinearLayout extends LinearLayout implements Proguard {
    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    @SuppressWarnings("deprecation")
	private void initView(Context context, AttributeSet attrs) {
        final int itemWidth = DensityUtil.dip2px(context, 50);

        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        final String flagNS = "http://schemas.android.com/apk/res-auto";
        // The flag is read as a raw string from the res-auto namespace. It must be present and
        // numeric, or parseInt throws NumberFormatException.
        final int direction = Integer.parseInt(attrs.getAttributeValue(flagNS, "flag"));

        // 0: items for the left side, 1: same items mirrored for the right side
        switch (direction){
            case 0:
                addView(new AccountButton(context), params);
                // Separators are added with the layout's default params, not the 50 dp button
                // params.
                addView(new SeparatorView(context));
                addView(new RaidersButton(context), params);
                addView(new SeparatorView(context));
                addView(new QuitButton(context), params);

                break;

            case 1:
                addView(new QuitButton(context), params);
                addView(new SeparatorView(context));
                addView(new RaidersButton(context), params);
                addView(new SeparatorView(context));
                addView(new AccountButton(context), params);

                break;
        }
    }

    /**
     * Replaces only the right padding, keeping the current left, top and bottom.
     */
    public void setPaddingRight(int paddingRight){
        setPadding(getPaddingLeft(),getPaddingTop(),paddingRight,getPaddingBottom());
    }

    /**
     * Replaces only the left padding, keeping the current top, right and bottom.
     */
    public void setPaddingLeft(int paddingLeft){
        setPadding(paddingLeft,getPaddingTop(),getPaddingRight(),getPaddingBottom());
    }
}
