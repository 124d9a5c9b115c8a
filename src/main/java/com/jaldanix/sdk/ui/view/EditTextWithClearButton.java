/*
 * Extends EditText to show a clear icon in the right compound-drawable slot, only while the field
 * has focus and holds text. Releasing a touch over the icon area empties the field. Text changes
 * and focus changes both re-evaluate the icon through manageClearButton. A second text watcher is
 * attached during construction; while emoji filtering is on, it deletes any newly inserted span
 * that EmojiFilter reports as containing emoji, and shows a toast. The icon is loaded by resource
 * name and can be replaced with updateClearDrawable.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jaldanix.sdk.util.EmojiFilter;
import com.jaldanix.sdk.util.ToastUtils;

public class EditTextWithClearButton extends EditText {
    private Drawable mClearDrawable;

    private Context mContext;

    private boolean isFilterEmoji = true;

    public EditTextWithClearButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Resolves a resource by name in the application's package. getIdentifier returns 0 when no
     * such resource exists.
     */
    protected int getResId(String name, String type) {
        return this.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(getResId("lib_clear_edit", "drawable"));
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set to
        // its intrinsic size or the icon would not be drawn at the expected size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());

        manageClearButton();
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditTextWithClearButton et = EditTextWithClearButton.this;

                // Slot 2 is the right drawable. When it is null the icon is hidden, so touches are
                // ignored.
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // This is the hit test for the icon. For example, width 600, right padding 20 and
                // icon width 40 give x > 540. The listener returns false either way, so EditText
                // still handles the touch.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
                    et.setText("");
                    removeClearButton();
                }

                return false;
            }
        });

        addTextWatcher();

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditTextWithClearButton.this.manageClearButton();
            }
        });
    }

    private void addTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                EditTextWithClearButton.this.manageClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Added during construction; setFilterEmoji turns its check on and off later.
        if (isFilterEmoji) {
            this.addTextChangedListener(new TextWatcher() {
                // Cursor position captured before each change. If the cursor ends up past it, the
                // text between the two positions is what was just inserted. For example, a cursor
                // at 5 that becomes 7 means characters 5–7 are checked.
                int preCursor = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    preCursor = EditTextWithClearButton.this.getSelectionStart();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int cursor = EditTextWithClearButton.this.getSelectionStart();
                    if (isFilterEmoji && cursor > preCursor) {
                        if (EmojiFilter.containsEmoji(s.subSequence(preCursor, cursor).toString())) {
                            // The deletion re-fires the watchers, but the cursor then sits before
                            // the new preCursor, so the check does not run again.
                            s.delete(preCursor, cursor);
                            ToastUtils.showToast(mContext, "不能输入特殊表情！");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only toggles the check inside the watcher, which stays attached.
     */
    public void setFilterEmoji(boolean filterEmoji) {
        this.isFilterEmoji = filterEmoji;
    }

    private void manageClearButton() {
        // Hides the icon when the field is empty or unfocused; otherwise shows it.
        if (this.getText().toString().equals("") || !this.isFocused())
            removeClearButton();
        else
            addClearButton();
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right slot.
     */
    protected void addClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                mClearDrawable,
                this.getCompoundDrawables()[3]);
    }

    protected void removeClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                null,
                this.getCompoundDrawables()[3]);
    }

    /**
     * 修改中间消失button 的图片资源
     */
    public void updateClearDrawable(int drawableId) {
        // The new icon is shown at once, even if the field is empty or unfocused, until the next
        // text or focus change calls manageClearButton.
        mClearDrawable = mContext.getResources().getDrawable(drawableId);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addClearButton();
    }

}
