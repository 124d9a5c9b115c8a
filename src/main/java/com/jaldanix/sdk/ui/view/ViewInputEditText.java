/*
 * An EditText that is always focusable, clickable and single-line, taking an optional background
 * and a password flag from its XML attributes.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class ViewInputEditText extends EditText {
	private static final int ATTRS_ERROR = -1;
	
	public ViewInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * attrs is read without a null check, so the view must come from XML or be given a non-null
	 * AttributeSet.
	 */
	private void init(AttributeSet attrs) {
		setFocusable(true);
		setClickable(true);
		setSingleLine();

		int attrID = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "InputBgDrawable", ATTRS_ERROR);
		// without the attribute the EditText keeps its own background
		if (attrID != ATTRS_ERROR)
			setBackgroundResource(attrID);

		if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "IsPassword", false))
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

}
