/*
 * A float-window button that opens the page held in FloatView.URL_CONTENT inside ActivityContainer
 * and then stops FloatService. When there is no URL it shows a toast instead, and the service
 * keeps running.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.util.ToastUtils;

public class RaidersButton extends Button implements FloatButtonAction {

	public RaidersButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setWidth(50);
		setHeight(20);
		setPadding(0, 0, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context,
				"lib_floatview_data_selector"), 0, 0);
		setText(ResourceUtils.getString(context, "FloatView_Btn_Raiders"));
		setTextSize(9);
		setTextColor(context.getResources().getColorStateList(
				ResourceUtils.getColorId(context, "lib_floatview_textcolor_selector")));
		setBackgroundColor(ResourceUtils.getColor(context, "lib_light_black"));

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction();
			}
		});
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void performAction() {
		// The URL is read at tap time, not when the button is built, so a value set on FloatView
		// later is still used.
		String url = FloatView.URL_CONTENT;
		// TextUtils.isEmpty treats both null and an empty string as missing, but a string of
		// spaces passes this check.
		if (!TextUtils.isEmpty(url)) {
			getContext().startActivity(ActivityContainer.createUrlIntent(getContext(), url));
			getContext().stopService(new Intent(getContext(), FloatService.class));
		} else
			ToastUtils.showToast(getContext(), "游戏资料URL错误：Url = null or \" \"");
	}
}
