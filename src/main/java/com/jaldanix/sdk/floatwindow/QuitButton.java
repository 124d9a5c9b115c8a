/*
 * A menu button that, when tapped, logs the account out, opens the login screen and stops
 * FloatService. Clicks go through performAction, which FloatButtonAction also exposes, and
 * isAvailable always returns true.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.common.ResourceUtils;

public class QuitButton extends Button implements FloatButtonAction {
	public QuitButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Width and height are in raw pixels, and setTextSize uses sp.
		setWidth(50);
		setHeight(20);
		setPadding(0, 0, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getDrawableId(context, "lib_floatview_quit_selector"), 0, 0);
		setText(ResourceUtils.getString(context, "FloatView_Btn_Quit"));
		setTextSize(9);
		setTextColor(context.getResources().getColorStateList(ResourceUtils.getColorId(context, "lib_floatview_quit_item_textcolor_selector")));
		setBackgroundColor(ResourceUtils.getColor(context, "lib_light_black"));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction();
			}
		});
	}

	@Override
	public void performAction() {
		// Logout runs before the login screen opens, and the service is stopped last using this
		// button's context.
		JaldaNixPlatform.getInstance().logoutAccount(getContext());
		LoginHelper.getInstance().startLoginActivity(getContext());
		getContext().stopService(new Intent(getContext(), FloatService.class));
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
