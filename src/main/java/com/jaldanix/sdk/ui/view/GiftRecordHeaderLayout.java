/*
 * Gift-record header row, inflated from a layout into this LinearLayout, with its child views
 * bound by ViewInjector. Click listeners and visibility are routed to the inner header view rather
 * than to this layout. It also shows a count with a "个" suffix and can show or remove a divider
 * line.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class GiftRecordHeaderLayout extends LinearLayout {
    private Context mContext;

    @Tag(name = "lib_gift_record_header", value = "id" )
    private View mHeaderLayout;

    @Tag(name = "lib_gift_count", value = "id" )
    private TextView mGiftCountTextView;

    @Tag(name = "line", value = "id" )
    private View mLineLayout;

    public GiftRecordHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftRecordHeaderLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "lib_gift_record_header"), this, true);
        ViewInjector.injectViews(this,view);
    }

    /**
     * Clicks are attached to the inner header view, so only that area responds to clicks.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mHeaderLayout.setOnClickListener(l);
    }

    /**
     * The float is concatenated directly, so 3f shows as "3.0个".
     */
    public void setRedEnvelopeCount(float moneyCount) {
        mGiftCountTextView.setText(moneyCount + "个");
    }

    /**
     * Only the inner header view's visibility changes; this LinearLayout itself stays as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        mHeaderLayout.setVisibility(visibility);
    }

    public void setShowLine(boolean isShowLine){
        if(isShowLine){
            mLineLayout.setVisibility(View.VISIBLE);
        }else{
            // GONE also removes the line's space from the layout, unlike INVISIBLE.
            mLineLayout.setVisibility(View.GONE);
        }
    }
}
