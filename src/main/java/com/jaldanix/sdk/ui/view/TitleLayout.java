/*
 * Inflates a title-bar layout into this LinearLayout and exposes setters for the back button,
 * centre title, right-hand area, extra menu items, a loading spinner and a progress bar. Each
 * constructor calls init, which hands the @Tag fields to ViewInjector; every public method
 * dereferences those fields and so depends on that step. The right-hand area's visibility gates
 * addMenu, which adds items only while setRightListener or showRightText has left that area
 * visible.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 自定义的头布局
 */
public class TitleLayout extends LinearLayout {

	@Tag(name = "lib_extra_layout", value = "id")
	private ViewGroup mExtraRightLayout;
	@Tag(name = "lib_right_layout", value = "id")
	private ViewGroup mTitleRightLayout;
	@Tag(name = "lib_goback", value = "id")
	private TextView mTitleReturnTextView;
	@Tag(name = "lib_middle", value = "id")
	private TextView mTitleMiddleTextView;
	@Tag(name = "lib_right_view", value = "id")
	private TextView mTitleRightTextView;
	@Tag(name = "lib_main", value = "id")
	private RelativeLayout mMainLayout;
	@Tag(name = "lib_refresh", value = "id")
	private ViewProgress mTitleProgressView;
	@Tag(name = "lib_webview_progressbar", value = "id")
	protected ProgressBar mProgressBar;
	private Context mContext;

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// returned view is this layout itself.
		View view = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "lib_top_layout"), this, true);
		ViewInjector.injectViews(this, view);
	}

	/** 设置标题左边返回按钮的点击事件，当listener为null时隐藏返回按钮 */
	public void setReturnListener(View.OnClickListener listener) {
		// A non-null listener only attaches the handler and does not restore visibility, so once a
		// null call has hidden the button it stays hidden.
		if (listener != null) {
			mTitleReturnTextView.setOnClickListener(listener);
		} else {
			mTitleReturnTextView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 设置标题栏的文字
	 */
	public void setTitle(String title) {
		mTitleMiddleTextView.setText(title);
	}

	public void setTitleMaxWidth(int maxWidth) {
		mTitleMiddleTextView.setMaxWidth(maxWidth);
	}

	/** 设置标题栏的背景 */
	public void setTitleBackground(int resId) {
		mMainLayout.setBackgroundResource(resId);
	}

	/** 设置标题栏左边返回键的drawable */
	public void setReturnTextViewDrawable(int resId) {
		mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	////////// 加载旋转图标///////////////
	public void showMiddleProgressView(String middleStr) {
		mTitleProgressView.setVisibility(View.VISIBLE);
	}

	public void hiddenMiddleProgressView() {
		mTitleProgressView.setVisibility(View.INVISIBLE);
	}

	/** 显示右边区域并设置其监听 */
	public void setRightListener(View.OnClickListener listener) {
		// Setting a listener also shows the area, which in turn lets addMenu add items.
		mTitleRightLayout.setVisibility(View.VISIBLE);
		mTitleRightLayout.setOnClickListener(listener);
	}

	/** 设置右边区域文本 */
	public void setRightText(String rightString) {
		mTitleRightTextView.setText(rightString);
	}

	/** 设置右边区域文本背景drawable */
	public void setRightTextViewDrawable(int resId) {
		mTitleRightTextView.setBackgroundResource(resId);
	}

	/** 设置右边区域文本大小 */
	public void setRightTextViewSize(int width, int height) {
		// The cast requires the text view's parent to be a LinearLayout; width and height are
		// pixel sizes or the LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleRightTextView.getLayoutParams();
		params.width = width;
		params.height = height;
		mTitleRightTextView.setLayoutParams(params);
	}

	/** 右边区域文本是否可用 */
	public void setRightTextViewEnable(boolean enable) {
		// Both are toggled because setRightListener puts the click handler on the enclosing
		// layout, so disabling only the text view would still leave the area clickable.
		mTitleRightLayout.setEnabled(enable);
		mTitleRightTextView.setEnabled(enable);
	}

	/** 设置右边区域文本颜色 */
	public void setRightTextViewColor(int color) {
		mTitleRightTextView.setTextColor(color);
	}

	/** 隐藏右边区域 */
	public void hideRightText() {
		// GONE removes the area from layout and also makes addMenu return without adding anything.
		mTitleRightLayout.setVisibility(View.GONE);
	}

	/** 显示右边区域 */
	public void showRightText() {
		mTitleRightLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Value holder read directly by addMenu: an empty text keeps the inflated item's own text, a
	 * drawableId of zero or less adds no background, and the listener goes on the whole item view.
	 */
	public static class Menu {
		private int drawableId;
		private String text = "";
		private View.OnClickListener onClickListener;

		public int getDrawableId() {
			return drawableId;
		}

		public void setDrawableId(int drawableId) {
			this.drawableId = drawableId;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

	/**
	 * 添加标题栏右边菜单按钮
	 */
	public void addMenu(Menu menu) {
		// 只有右边区域可见才继续
		if (mTitleRightLayout.getVisibility() != View.VISIBLE) {
			return;
		}

		mExtraRightLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with a null root, so the item root's layout_ attributes are not applied and
		// addView gives it the parent's default layout params.
		View view = inflater.inflate(ResourceUtils.getLayoutId(mContext, "lib_top_title_menu"), null);

		TextView textView = (TextView) view.findViewById(ResourceUtils.getViewId(mContext, "text"));
		if (!TextUtils.isEmpty(menu.text)) {
			textView.setText(menu.text);
		}
		// 如果设置图片，则作为背景显示
		if (menu.drawableId > 0) {
			textView.setBackgroundResource(menu.drawableId);
		}

		view.setOnClickListener(menu.onClickListener);
		// Index 0 puts each new item before those added earlier, so the most recently added menu
		// comes first.
		mExtraRightLayout.addView(view, 0);
	}
	
    public void setProgress(int newProgress) {
		mProgressBar.setProgress(newProgress);
    }
    
    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setProgressBarVisibility(int visibility) {
    	mProgressBar.setVisibility(visibility);
    }
	
}
