package com.jaldanix.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.jaldanix.sdk.SdkTestSupport.text;
import static com.jaldanix.sdk.SdkTestSupport.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.http.ApiRequest;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the account centre's newest pay records and the pay record screen. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {

	private Application app;
	private Activity home;
	private PayActivity records;

	@Before
	public void setUp() throws Exception {
		Activity game = SdkTestSupport.startGame();
		app = game.getApplication();
		SdkTestSupport.logInNewAccount(app, "secret-1");
		Account account = CorePlatform.getInstance().getCurrentAccount(app);
		// Eleven orders of 19.99 yuan, "order-1" oldest: two record pages. Only "order-10" is paid.
		JaldaNixPayUser user = new JaldaNixPayUser();
		user.setUserId(account.getUserId());
		user.setUserToken(account.getToken());
		for (int i = 1; i <= 11; i++) {
			JaldaNixOrder order = new JaldaNixOrder();
			order.setOrderNo("order-" + i);
			order.setPrice(1999);
			JaldaNixPayManager.getInstance(app).setOrder(order);
			ApiResponse<OrderResult> created = ApiRequest.getInstance(app).queryPayInfo(user, 1);
			assertEquals(0, created.getCode());
			if (i == 10) {
				assertTrue(StandInServer.markPaid(created.getResult().getOrderId()));
			}
		}
		JaldaNixPlatform.getInstance().startAccountHome(game);
		home = SdkTestSupport.startedActivity(ActivityContainer.class);
		SdkTestSupport.waitFor(() -> view(home, "lib_my_business_layout").getVisibility() == View.VISIBLE);
	}

	private void openRecordPage() {
		view(home, "lib_my_business_layout").performClick();
		records = SdkTestSupport.startedActivity(PayActivity.class);
	}

	private String pageLabel() {
		return text(records.getWindow().getDecorView(), "select_page_view");
	}

	private ListAdapter rows() {
		return ((ListView) view(records, "payrecord")).getAdapter();
	}

	private View row(int position) {
		return rows().getView(position, null, (ListView) view(records, "payrecord"));
	}

	@Test
	public void accountCentreShowsTheTwoNewestAndTheRecordPageTenRows() throws Exception {
		assertEquals("order-11", text(view(home, "lib_business_detail_item"), "lib_business_detail_pay_order_id"));
		assertEquals("order-10", text(view(home, "lib_business_detail_item2"), "lib_business_detail_pay_order_id"));

		openRecordPage();
		assertEquals("1/2", pageLabel());
		assertEquals(10, rows().getCount());
		View first = row(0);
		assertEquals("order-11", text(first, "lib_business_detail_pay_order_id"));
		assertTrue(text(first, "lib_business_detail_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("19.99元", text(first, "lib_business_detail_amount"));
		assertEquals("未完成", text(first, "lib_business_detail_pay_order_state"));
		assertEquals("order-10", text(row(1), "lib_business_detail_pay_order_id"));
		assertEquals("已完成", text(row(1), "lib_business_detail_pay_order_state"));
	}

	@Test
	public void nextLoadsTheLastPageAndPreviousReturnsToTheFirst() throws Exception {
		openRecordPage();
		assertFalse(view(records, "last_page_layout").isEnabled());
		view(records, "next_page_layout").performClick();
		SdkTestSupport.waitFor(() -> "2/2".equals(pageLabel()));
		assertEquals(1, rows().getCount());
		assertEquals("order-1", text(row(0), "lib_business_detail_pay_order_id"));
		assertFalse(view(records, "next_page_layout").isEnabled());

		view(records, "last_page_layout").performClick();
		assertEquals("1/2", pageLabel());
		assertEquals(10, rows().getCount());
	}

	@Test
	public void pageNumberDialogRefusesOutOfRangeAndEmptyInput() throws Exception {
		openRecordPage();
		view(records, "select_page_layout").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pageNum = (EditText) dialog.findViewById(app.getResources().getIdentifier("page_num", "id", app.getPackageName()));
		View confirm = dialog.findViewById(app.getResources().getIdentifier("confirm", "id", app.getPackageName()));

		pageNum.setText("3");
		confirm.performClick();
		assertEquals("请输入正确的页数！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		pageNum.setText("");
		confirm.performClick();
		assertEquals("请输入数字！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		pageNum.setText("2");
		confirm.performClick();
		assertFalse(dialog.isShowing());
		SdkTestSupport.waitFor(() -> "2/2".equals(pageLabel()));
		assertEquals("order-1", text(row(0), "lib_business_detail_pay_order_id"));
	}
}
