/*
 * Shows a list of strings in a centred dialog styled by the LibDialog resource; tapping a row
 * passes its position to the LibOnItemSelectedListener and then dismisses the dialog. The
 * constructor copies the strings and builds the list view, and show() sizes the window before
 * displaying it.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;

import java.util.ArrayList;

public class SelectDialog extends Dialog{
    
	private LibOnItemSelectedListener mOnItemSelectedListener;
	
	private Context mContext;
	
	/**
	 * Holds the constructor's strings in order; the adapter reads rows from it by position.
	 */
	private ArrayList<String> mTextList = new ArrayList<String>();
	
	public SelectDialog(Context context, String[] textList) {
		super(context, ResourceUtils.getResourceId(context, "LibDialog", "style"));
		mContext = context;
		for(String text : textList) {
			mTextList.add(text);
		}
		initView();
	}

	public void initView() {
		View v = LayoutInflater.from(mContext).inflate(ResourceUtils.getResourceId(mContext, "lib_dialog_select", "layout"), null);
		ListView lv = (ListView) v.findViewById(ResourceUtils.getResourceId(mContext, "lib_select_list", "id"));
		lv.setAdapter(new SelectListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The listener runs before the dismiss, so it sees the dialog still showing.
				mOnItemSelectedListener.onItemSelected(position);
				SelectDialog.this.dismiss();
			}
			
		});
		setContentView(v);
	}
	
	/**
	 * 显示
	 */
	@Override
	public void show() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();

		// The shorter display side is used, so the width stays the same in portrait and landscape;
		// on a 1080x1920 display the dialog becomes 864 px wide.
		int screenWidth = d.getWidth() < d.getHeight() ? d.getWidth() : d.getHeight(); // 屏幕宽
		lp.width = (int) (screenWidth * 0.8); // 宽度为屏幕宽度的80%
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window attributes must be set before super.show() so the first layout already uses
		// them.
		dialogWindow.setAttributes(lp);
		super.show();
	}
	
	public interface LibOnItemSelectedListener {
        public void onItemSelected(int position);
    }
    
    public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }
    
	
	/**
	 * Rows are plain TextViews built in code, one per string.
	 */
	private class SelectListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// The background selector is applied only when a row is first created, because
			// recycled views keep it; text, colour, size and padding are set again on every bind.
			if(convertView == null) {
				tv = new TextView(mContext);
				tv.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "lib_select_dialog_item_selector"));
			}else {
				tv = (TextView) convertView;
			}
			tv.setText(mTextList.get(position));
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Converts 15 dp to pixels for the current screen density.
			int padding = DensityUtil.dip2px(mContext, 15);
			tv.setPadding(padding, padding, padding, padding);
			return tv;
		}

	}

}
