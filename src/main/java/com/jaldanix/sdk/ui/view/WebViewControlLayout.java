/*
 * Inflates a browser control bar into this RelativeLayout, with back, forward, refresh, stop and
 * delete cells whose click handlers and enabled states the hosting code sets. Listeners go on each
 * cell's container view rather than its image, so the whole cell takes clicks. Refresh and stop
 * share one slot: setRefreshImageViewState always leaves exactly one of them visible, and the bar
 * starts with stop shown.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.ViewInjector;

public class WebViewControlLayout extends RelativeLayout {

	@Tag(name = "lib_control_layout", value = "id")
	private View mControlBackwardOrForwardLayout;
	@Tag(name = "lib_go_back_layout", value = "id")
	private View mGoBackLayout;
	@Tag(name = "lib_go_back", value = "id")
	private ImageView mGoBackImageView;
	@Tag(name = "lib_go_forward_layout", value = "id")
	private View mGoForwardLayout;
	@Tag(name = "lib_go_forward", value = "id")
	private ImageView mGoForwardImageView;
	@Tag(name = "lib_refresh_layout", value = "id")
	private View mRefreshLayout;
	@Tag(name = "lib_refresh", value = "id")
	private ImageView mRefreshImageView;
	@Tag(name = "lib_stop_layout", value = "id")
	private View mStopLayout;
	@Tag(name = "lib_stop", value = "id")
	private ImageView mStopImageView;
	
	@Tag(name = "lib_top_delete_layout", value = "id")
	private View mDeleteLayout;
	@Tag(name = "lib_top_delete", value = "id")
	private ImageView mDeleteImageView;
	
	private Context mContext;

	public WebViewControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext is assigned before initView because initView uses it for inflation and for the
		// padding conversion.
		mContext = context;
		initView();
	}
	
	public WebViewControlLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public WebViewControlLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the control views become children of this layout before the
		// @Tag fields are handed to ViewInjector.
		View view = layoutInflater.inflate(ResourceUtils.getResourceId(mContext, "lib_webview_control_layout", "layout"), this, true);
		ViewInjector.injectViews(this, view);
		setBackgroundColor(Color.parseColor("#242424"));
		// Horizontal padding of 15 dip, converted to pixels by DensityUtil, with no vertical
		// padding.
		int horizontalPadding = DensityUtil.dip2px(mContext, 15);
		setPadding(horizontalPadding, 0, horizontalPadding, 0);
		mRefreshLayout.setVisibility(View.GONE);
		mStopLayout.setVisibility(View.VISIBLE);
	}

	public void setGoBackListener(View.OnClickListener clickListener) {
		mGoBackLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Only the container is enabled or disabled; the image inside keeps its own state.
	 */
	public void setGoBackEnableState(boolean enableState) {
		mGoBackLayout.setEnabled(enableState);
	}
	
	public void setGoForwardListener(View.OnClickListener clickListener) {
		mGoForwardLayout.setOnClickListener(clickListener);
	}
	
	public void setGoForwardEnableState(boolean enableState) {
		mGoForwardLayout.setEnabled(enableState);
	}
	
	/**
	 * true means loading, so stop is shown and refresh hidden; false shows refresh and hides stop,
	 * and GONE frees the hidden cell's space.
	 */
	public void setRefreshImageViewState(boolean state) {
		if (state) {
			mRefreshLayout.setVisibility(View.GONE);
			mStopLayout.setVisibility(View.VISIBLE);
		} else {
			mRefreshLayout.setVisibility(View.VISIBLE);
			mStopLayout.setVisibility(View.GONE);
		}
	}
	
	public void setRefreshListener(View.OnClickListener listener) {
		mRefreshLayout.setOnClickListener(listener);
	}
	
	public void setStopListener(View.OnClickListener listener) {
		mStopLayout.setOnClickListener(listener);
	}
	
	public void setDeleteListener(View.OnClickListener listener) {
		mDeleteLayout.setOnClickListener(listener);
	}
	
}
