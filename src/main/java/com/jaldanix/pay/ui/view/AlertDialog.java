/*
 * Shows a centered message dialog with no title and two buttons. The nested Builder collects the
 * message, icon, button texts and listeners, copies them into a new dialog and calls initView on
 * it. The constructors are private, so dialogs come only from inside this class. initView finds
 * its layout, views and fallback strings by name at runtime. It wraps each caller listener so that
 * a click runs it and then dismisses the dialog.
 */
package com.jaldanix.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialog extends Dialog {

	public static class Builder {
		private Context mContext;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private int mResId;    //资源ID
		private int mResStyleId;
		/**
		 * Holds only the most recent dialog from create; dismiss acts on it, and dialogs made by
		 * earlier create or show calls are no longer reachable here.
		 */
		private AlertDialog mDialog;
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder(Context context, int resStyle) {
			mContext = context;
			mResStyleId = resStyle;
		}

		public Builder setAlertMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int resId) {
			mResId = resId;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener){
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the builder's current fields, so one builder can
		 * produce several dialogs.
		 */
		public AlertDialog create() {
			AlertDialog dialog = null;
			// A style id of 0, which is what the one-argument Builder constructor leaves, selects
			// the default dialog theme.
			if (mResStyleId > 0) {
				dialog = new AlertDialog(mContext, mResStyleId);
			} else {
				dialog = new AlertDialog(mContext);
			}

			dialog.setIcon(mResId);
			dialog.setMessage(mMessage);
			dialog.setCanceledOnTouchOutside(false);
			//点击空白处不消失
			dialog.setNegativeButton(mNegativeText, mNegativeListener);
			dialog.setPositiveButton(mPositiveText, mPositiveListener);
			// initView reads the fields at this moment, so the setters above must run first;
			// setter calls made on the dialog afterwards do not change the views that are already
			// inflated.
			dialog.initView();
			mDialog = dialog;
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Closes the dialog this builder made last.
		 */
		public void dismiss() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}

	private Context mContext;
	private int mResId;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;

	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists in the
	 * context's package.
	 */
	private int getResId(String name, String type){
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
	
	private AlertDialog(Context context) {
		super(context);
		// requestWindowFeature has to happen before content is set, and initView calls
		// setContentView only later, so the constructor is the place for it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	private AlertDialog(Context context, int resStyle) {
		super(context, resStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	public void setIcon(int resId){
		mResId = resId;
	}

	public void setMessage(CharSequence message){
		mMessage = message;
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}
	

	public void initView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The view is inflated without a parent, and setContentView at the end attaches it to the
		// dialog window.
		View view = inflater.inflate(getResId("pay_alert_dialog", "layout"), null);
		TextView messageTextView = (TextView) view.findViewById(getResId("tv_msg", "id"));
		Button positiveButton = (Button) view.findViewById(getResId("positiveButton", "id"));
		Button negativeButton = (Button) view.findViewById(getResId("negativeButton", "id"));

		Resources resources = mContext.getResources();

		// The null checks let a layout that lacks one of these ids still display; the remaining
		// views are filled as usual.
		if(messageTextView != null) {
			if (mMessage != null) {
				messageTextView.setText(mMessage);
			} else {
				messageTextView.setText(resources.getString(getResId("pay_alert_dialog_msg", "string")));
			}
		}


		if (positiveButton != null) {
			if (mPositiveButtonText != null) {
				positiveButton.setText(mPositiveButtonText);
			} else {
				positiveButton.setText(resources.getString(getResId("pay_alert_dialog_positive_text", "string")));
			}
			// A click runs the caller's listener first, if there is one, and then dismisses, so
			// even a null listener leaves a working close button.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPositiveButtonListener != null) {
						mPositiveButtonListener.onClick(v);
					}
					dismiss();
				}
			});
		}

		if (negativeButton != null) {
			if (mNegativeButtonText != null) {
				negativeButton.setText(mNegativeButtonText);
			} else {
				negativeButton.setText(resources.getString(getResId("pay_alert_dialog_negative_text", "string")));
			}
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeButtonListener != null) {
						mNegativeButtonListener.onClick(v);
					}
					dismiss();
				}
			});
		}

		setContentView(view);
	}

	/**
	 * Window attributes are set before super.show so the first layout already uses them; for
	 * example, a display 1080 pixels wide gives a dialog 864 pixels wide, with height fitted to
	 * content.
	 */
	@Override
	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		wl.width = (int) (display.getWidth() * 0.8);
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		super.show();
	}
}
