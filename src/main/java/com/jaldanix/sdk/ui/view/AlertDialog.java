/*
 * Shows a title-less dialog in the middle of the screen with a message and one or two buttons,
 * sized to 80% of the display width. Builder collects the message, button labels and listeners,
 * type, optional theme and custom view. create() copies them onto a new dialog through its setters
 * and then calls initView. initView reads those fields once: it inflates the layout found by
 * resource name, fills in text or default strings, and wires each button to run its listener and
 * then dismiss. Every constructor is private, so dialogs come only from Builder.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Dialog {


    /**
     * The context is used to find resources by name and, in show(), to get the window service for
     * the display width.
     */
    private Context mContext;
    private CharSequence mMessage;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    /**
     * CONFIRM shows both buttons; ALERT hides the negative button in initView.
     */
    private TypeValue mType = TypeValue.CONFIRM;
    private View mCustomContentView;
    private int mIconResId;

    public static enum TypeValue {
        CONFIRM, ALERT
    }

    /**
     * getIdentifier returns 0 when the app package has no resource with that name and type.
     */
    private int getResId(String resName,String type) {
        return mContext.getResources().getIdentifier(resName, type, mContext.getPackageName());
    }

    private AlertDialog(Context context) {
        super(context);
        // A window feature must be requested before any content view is set, so this runs in the
        // constructor, ahead of initView's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    private AlertDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    /**
     * These chain to the plain constructors so the title is removed and the context is stored
     * before the type is set.
     */
    private AlertDialog(Context context, TypeValue type) {
        this(context);
        mType = type;
    }

    private AlertDialog(Context context, int theme, TypeValue type) {
        this(context, theme);
        mType = type;
    }

    public void setIcon(int resId) {
        mIconResId = resId;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    public void setCustomContentView(View customContentView) {
        mCustomContentView = customContentView;
    }


    /**
     * Setter calls made after this will not show up unless initView runs again. Running it again
     * inflates a new layout and replaces the content view.
     */
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(getResId("lib_alert_dialog", "layout"), null);

        TextView tv_message = (TextView) v.findViewById(getResId("tv_msg", "id"));
        Button positiveButton = (Button) v.findViewById(getResId("positiveButton", "id"));
        Button negativeButton = (Button) v.findViewById(getResId("negativeButton", "id"));
        // The cast assumes the layout puts positiveButton directly inside a LinearLayout. Zeroing
        // the left margin keeps the lone button from being offset.
        if (mType == TypeValue.ALERT) {
            negativeButton.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = 0;
        }

        Resources resources = mContext.getResources();
        // A null message or label falls back to the default string resources named
        // lib_alert_dialog_*.
        if (tv_message != null) {
            if (mMessage != null) {
                tv_message.setText(mMessage);
            } else {
                tv_message.setText(resources.getString(getResId("lib_alert_dialog_msg", "string")));
            }
        }

        if (positiveButton != null) {
            if (mPositiveButtonText != null) {
                positiveButton.setText(mPositiveButtonText);
            } else {
                positiveButton.setText(resources.getString(getResId("lib_alert_dialog_positive_text", "string")));
            }
            // The caller's listener runs first, while the dialog is still showing, and the dialog
            // is dismissed after it, whether or not a listener was set.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }

        if (negativeButton != null) {
            if (mNegativeButtonText != null) {
                negativeButton.setText(mNegativeButtonText);
            } else {
                negativeButton.setText(resources.getString(getResId("lib_alert_dialog_negative_text", "string")));
            }
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }
        // A custom view replaces the inflated layout entirely, so the message and buttons set up
        // above are not shown.
        if (mCustomContentView != null) {
            this.setContentView(mCustomContentView);
        } else {
            this.setContentView(v);
        }

    }

    @Override
    public void show() {
        // The window is sized on every show() call. For a 1080‑px‑wide display, lp.width =
        // (int)(1080 × 0.8) = 864, and the cast truncates any fraction.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() * 0.8); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        super.show();
    }


    /**
     * Holds settings until create() or show() builds a dialog from them. A builder can be reused,
     * and each call builds a new dialog.
     */
    public static class Builder {
        private Context mContext;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private TypeValue mTypeValue = TypeValue.CONFIRM;
        private View mCustomContentView;

        /**
         * mResStyleId is 0 unless the two-argument constructor was used, and create() applies a
         * theme only when it is greater than 0.
         */
        private int mResStyleId;
        /**
         * mDialog keeps the most recent dialog from create(), for dismiss() to use.
         */
        private AlertDialog mDialog;
        private int mIconResId;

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

        public Builder setIcon(int iconResId) {
            mIconResId = iconResId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setTypeValue(TypeValue typeValue) {
            mTypeValue = typeValue;
            return this;
        }


        /**
         * All setters are applied before initView, because initView reads them only once. Touching
         * outside the dialog never cancels it.
         */
        public AlertDialog create() {
            AlertDialog dlg;
            if (mResStyleId > 0) {
                dlg = new AlertDialog(mContext, mResStyleId, mTypeValue);
            } else {
                dlg = new AlertDialog(mContext, mTypeValue);
            }
            dlg.setIcon(mIconResId);
            dlg.setMessage(mMessage);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setNegativeButton(mNegativeText, mNegativeListener);
            dlg.setPositiveButton(mPositiveText, mPositiveListener);
            dlg.setCustomContentView(mCustomContentView);
            dlg.initView();
            mDialog = dlg;
            return dlg;
        }

        /**
         * Builds a dialog and shows it, and returns it so the caller can dismiss it directly.
         */
        public AlertDialog show() {
            final AlertDialog dlg = create();
            dlg.show();
            return dlg;
        }


        /**
         * Closes the dialog this builder made last.
         */
        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }


        /**
         * This returns void, so it can't be chained. It must be called before create() to take
         * effect.
         */
        public void setCustomContentView(View view) {
            mCustomContentView = view;
        }
    }
}
