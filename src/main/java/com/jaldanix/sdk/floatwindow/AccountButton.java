/*
 * A float-window button that, when tapped, asks the platform singleton to open the account home
 * screen and then stops FloatService. It is always available.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.common.ResourceUtils;

public class AccountButton extends Button implements FloatButtonAction {

	public AccountButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// setWidth and setHeight take pixels, not dp, so the button's size on screen changes with
		// display density.
		setWidth(50);
		setHeight(20);
		setPadding(0, 0, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context,
				"lib_floatview_user_selector"), 0, 0);
		setText(ResourceUtils.getString(context, "FloatView_Btn_Account"));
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
		JaldaNixPlatform.getInstance().startAccountHome(getContext());
		// The service is stopped only after the launch request, so the account screen is started
		// first.
		getContext().stopService(new Intent(getContext(), FloatService.class));
	}
}
