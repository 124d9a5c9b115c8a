/*
 * A reusable title bar that inflates a named layout into itself and exposes setters for a back
 * button, a centered title, a progress view and a clickable right-hand area. Each setter
 * dereferences an annotated field directly, so all of them rely on ViewInjector.inject in init
 * having filled those fields.
 */
package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanix.pay.annotation.PayKey;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.util.ViewInjector;

/**
 * @Descriptions: 通用的整个标题view
 */
public class TitleLayout extends LinearLayout{


	/**
	 * Each key names an id in the inflated layout, and value gives its resource type.
	 */
	@PayKey(key = "top_main_layout", value = "id")
	private View mTopMainLayout;
	@PayKey(key = "goback", value = "id")
	private TextView mTitleReturnTextView;
	@PayKey(key = "refresh", value = "id")
	private ViewProgress mTitleProgressView;
	@PayKey(key = "middle", value = "id")
	private TextView mTitleMiddleTextView;
	@PayKey(key = "right_layout",value = "id")
	private ViewGroup mTitleRightLayout;
	@PayKey(key = "right_view",value = "id")
	private TextView mTitleRightTextView;


	private Context mContext;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		// With attachToRoot set to true, inflate adds the layout's views to this TitleLayout and
		// returns this view as the root.
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceHelper.getLayoutId(mContext, "pay_top_layout"), this, true);

		ViewInjector.inject(this, view);
	}

	/**
	 * A null listener hides the back button with INVISIBLE, which keeps its space in the row; a
	 * later non-null call sets a listener but does not make the button visible again.
	 */
	public void setReturnListener(OnClickListener onClickListener) {
		if (onClickListener != null) {
			mTitleReturnTextView.setOnClickListener(onClickListener);
		} else {// 不需要返回键时隐藏
			mTitleReturnTextView.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(String title) {
		mTitleMiddleTextView.setText(title);
	}

	public void setReturnTextViewText(String text) {
		mTitleReturnTextView.setText(text);
	}

	public void setReturnTextViewDrawable(int drawableId) {
		mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
	}

	public void showMiddleProgressView(String middleStr) {
		mTitleProgressView.setVisibility(View.VISIBLE);
	}

	public void hiddenMiddleProgressView() {
		mTitleProgressView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Any call, including one with a null listener, makes the right-hand area visible.
	 */
	public void setRightListener(OnClickListener onClickListener) {
		mTitleRightLayout.setVisibility(View.VISIBLE);
		mTitleRightLayout.setOnClickListener(onClickListener);
	}

	/**
	 * Clearing the background first means text set here replaces an image set by
	 * setRightTextViewDrawable; calling them in the other order leaves both.
	 */
	public void setRightText(String rightStr) {
		mTitleRightTextView.setBackgroundDrawable(null);
		mTitleRightTextView.setText(rightStr);
	}

	public void setRightTextViewDrawable(int drawableId) {
		mTitleRightTextView.setBackgroundResource(drawableId);
	}


	/**
	 * This int overload changes only the inner top layout, not the background of this TitleLayout
	 * itself.
	 */
	public void setBackground(int res) {
		mTopMainLayout.setBackgroundResource(res);
	}
}
