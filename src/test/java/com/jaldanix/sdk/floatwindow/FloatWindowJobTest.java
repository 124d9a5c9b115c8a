/*
 * Drives the float window the way a game does: calls on JaldaNixPlatform start or stop
 * FloatService, and touches go straight to the logo window. Helpers find the SDK's windows in the
 * shadow window manager by the id names they contain. runService and assertStopped play the
 * system's part, taking the next recorded start or stop request and building or destroying the
 * service. Every test begins from a reset SDK, a fresh game Activity, init done and a cleared
 * strategy address.
 */
package com.jaldanix.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.gamedata.AccountHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The float window as a game meets it: JaldaNixPlatform, FloatService and touches on its window. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowJobTest {

	/**
	 * The address the tests expect init to fetch as the strategy page, which the raiders item
	 * opens.
	 */
	private static final String STRATEGY_URL = "http://static.sdk-host.example/strategy/index.html";

	private Application app;
	private Activity game;
	private long downTime;

	@Before
	public void setUp() throws Exception {
		app = SdkTestSupport.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared before init so that waiting for it to become non-null shows that this test's
		// init fetched it.
		FloatView.URL_CONTENT = null;
		SdkTestSupport.initApp(game);
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/**
	 * Keeps each window added through the window manager that has a view with the given id name
	 * somewhere inside it.
	 */
	private List<View> windows(String idName) {
		List<View> found = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(id(idName)) != null) {
				found.add(v);
			}
		}
		return found;
	}

	private View logoWindow() {
		return windows("jaldanix").get(0);
	}

	/**
	 * Adds up logo, spread-menu and message windows; the tests expect 9 while the float window is
	 * up and 0 once it is removed.
	 */
	private int floatWindowCount() {
		return windows("jaldanix").size() + windows("spread_content").size() + windows("message_content").size();
	}

	/** Runs the FloatService start the SDK asked for, as the system would. */
	private ServiceController<FloatService> runService() {
		// getNextStartedService takes the oldest recorded start off the queue, so each call
		// consumes one request and returns null when none is left.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(FloatService.class.getName(), intent.getComponent().getClassName());
		// create and then startCommand with flags 0 and start id 1, the order in which the system
		// runs a started service.
		return Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
	}

	/** Checks that the SDK stopped FloatService, and ends it as the system would. */
	private void assertStopped(ServiceController<FloatService> service) {
		// Consumes the oldest stop request; destroying the controller then ends the service as the
		// system would after that request.
		assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	private ServiceController<FloatService> startWindow(Direction direction) {
		JaldaNixPlatform.getInstance().startFloatView(game, direction, 0.5f, true);
		return runService();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// The logo window is looked up again on every event rather than held, so the current
		// window gets the touch.
		logoWindow().dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
	}

	/**
	 * A down and an up at the same point with no move in between are handled as a tap, not a drag.
	 */
	private void tap() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The menu items of the spread menu that shows. */
	private ViewGroup shownMenu() {
		// Several spread-menu windows can exist at once; only the visible one is returned, and
		// null when none is visible.
		for (View v : windows("spread_content")) {
			if (v.getVisibility() == View.VISIBLE) {
				return (ViewGroup) v.findViewById(id("spread_content"));
			}
		}
		return null;
	}

	/**
	 * The menu only opens for a logged-in account, so login comes before the window starts and
	 * before the tap.
	 */
	private ServiceController<FloatService> openMenu() {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		ServiceController<FloatService> service = startWindow(Direction.LEFT);
		tap();
		return service;
	}

	/**
	 * Clicks every child of the given class, not only the first.
	 */
	private static void click(ViewGroup menu, Class<?> item) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (item.isInstance(menu.getChildAt(i))) {
				menu.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void firstStartOffersTheSettingsThenTheLogoIsDraggedDocksLeftTucksInAndATapSpreadsTheMenu() {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		// On first start the SDK shows a dialog offering the app settings; its positive button
		// opens the details settings screen for this package.
		startWindow(Direction.RIGHT);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(id("positiveButton")).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		JaldaNixPlatform.getInstance().startFloatView(game, Direction.RIGHT, 0.5f, true);
		// A second startFloatView shows no new dialog, so the offer is made only once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// 9 windows in all: logo, spread-menu and message windows counted together.
		assertEquals(9, floatWindowCount());
		int width = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int height = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// Started on the RIGHT, the logo's x is the full screen width.
		assertEquals(width, ((WindowManager.LayoutParams) logoWindow().getLayoutParams()).x);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + width / 4, 10 + height / 2);
		// Moving by width/4 from the down point moves the window by the same amount: on a
		// 480-pixel screen x becomes 120.
		assertEquals(width / 4, ((WindowManager.LayoutParams) logoWindow().getLayoutParams()).x);
		touch(MotionEvent.ACTION_UP, 10 + width / 4, 10 + height / 2);
		idle(1000);
		// Released at width/4, left of the middle, the logo docks at x = 0 and the manager's
		// direction turns to LEFT.
		assertEquals(0, ((WindowManager.LayoutParams) logoWindow().getLayoutParams()).x);
		assertEquals(Direction.LEFT, FloatWindowManager.getInstance().getDirection());

		// inactive 2 s after the release, then 3 s later the logo slides into the edge, half shown
		idle(5000);
		assertEquals(AbstractFloatView.FloatViewState.ADSORB_STATE, AbstractFloatView.sCurrentState);
		int logoWidth = BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier("lib_floatview_logo_normal", "drawable", app.getPackageName())).getWidth();
		View logo = logoWindow().findViewById(id("jaldanix"));
		// Tucked into the edge, the logo's bitmap is half the width of the normal logo image.
		assertEquals(logoWidth / 2, ((BitmapDrawable) logo.getBackground()).getBitmap().getWidth());

		tap();
		// Tapping the tucked logo spreads the menu with the account item first.
		assertTrue(shownMenu().getChildAt(0) instanceof AccountButton);
	}

	@Test
	public void accountItemOpensTheAccountCentreAndClosesTheWindow() {
		ServiceController<FloatService> service = openMenu();
		click(shownMenu(), AccountButton.class);

		// The account centre opens through an activity carrying AccountHomeFragment in its
		// fragmentClazz extra, and the float service is then stopped.
		assertEquals(AccountHomeFragment.class, shadowOf(app).getNextStartedActivity().getSerializableExtra("fragmentClazz"));
		assertStopped(service);
	}

	@Test
	public void quitItemLogsOutAndClosesTheWindow() {
		ServiceController<FloatService> service = openMenu();
		click(shownMenu(), QuitButton.class);

		// After the quit item, no account is current any more.
		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
		assertStopped(service);
	}

	@Test
	public void raidersItemOpensTheStrategyPageWithBackForwardHomeRefreshAndClose() throws Exception {
		// Waits for the address fetched during init, since the raiders item opens that page.
		SdkTestSupport.waitFor(() -> FloatView.URL_CONTENT != null);
		ServiceController<FloatService> service = openMenu();
		click(shownMenu(), RaidersButton.class);
		assertStopped(service);
		ActivityContainer page = SdkTestSupport.startedActivity(ActivityContainer.class);
		WebView web = (WebView) SdkTestSupport.topView(page, "webview");
		ShadowWebView shadow = shadowOf(web);
		assertEquals(STRATEGY_URL, web.getOriginalUrl());
		View back = SdkTestSupport.topView(page, "backward_btn");
		View forward = SdkTestSupport.topView(page, "forward_btn");
		assertFalse(back.isEnabled());

		// the user follows a link on the page (the WebView shadow runs no page itself)
		String link = "https://static.sdk-host.example/strategy/next.html";
		// The WebView shadow loads no real page, so the history is pushed by hand and
		// onPageFinished is called to let the screen update its buttons.
		shadow.pushEntryToHistory(STRATEGY_URL);
		shadow.pushEntryToHistory(link);
		shadow.getWebViewClient().onPageFinished(web, link);
		assertTrue(back.isEnabled());
		// Going back reaches the first history entry, so back turns disabled and forward enabled.
		back.performClick();
		shadow.getWebViewClient().onPageFinished(web, STRATEGY_URL);
		assertEquals(STRATEGY_URL, web.getOriginalUrl());
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(link, web.getOriginalUrl());
		// Home returns to the strategy address whatever page is current.
		SdkTestSupport.topView(page, "home_btn").performClick();
		assertEquals(STRATEGY_URL, web.getOriginalUrl());
		SdkTestSupport.topView(page, "refresh_btn").performClick();
		// Refresh asks the WebView to reload exactly once.
		assertEquals(1, shadow.getReloadInvocations());
		SdkTestSupport.topView(page, "close_btn").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void anHttpsStrategyUrlOpensAsItIs() throws Exception {
		SdkTestSupport.waitFor(() -> FloatView.URL_CONTENT != null);
		// Set after the fetch has finished so the fetched value does not overwrite it.
		FloatView.URL_CONTENT = "https://static.sdk-host.example/strategy/index.html";
		openMenu();
		click(shownMenu(), RaidersButton.class);
		ActivityContainer page = SdkTestSupport.startedActivity(ActivityContainer.class);
		assertEquals(FloatView.URL_CONTENT, ((WebView) SdkTestSupport.topView(page, "webview")).getOriginalUrl());
	}

	@Test
	public void onlyALoggedInGameActivityGetsTheWindowWhichPauseAndResumeHideAndShowAndStopRemoves() {
		JaldaNixPlatform platform = JaldaNixPlatform.getInstance();
		// Without a logged-in account no service start is requested.
		platform.startFloatView(game, Direction.LEFT, 0.5f, true);
		assertNull(shadowOf(app).getNextStartedService());
		SdkTestSupport.logInNewAccount(game, "secret-1");
		// An Application context is refused with a toast and still no service start.
		platform.startFloatView(app, Direction.LEFT, 0.5f, true);
		assertEquals("startFloatView接口传递Context参数错误！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		ServiceController<FloatService> service = startWindow(Direction.LEFT);
		// Pausing the game stops the service and removes all 9 windows; resuming requests a new
		// start, which runService plays.
		platform.onPause(game);
		assertStopped(service);
		assertEquals(0, floatWindowCount());
		platform.onResume(game);
		service = runService();
		assertEquals(9, floatWindowCount());
		platform.stopFloatView(game, true);
		assertStopped(service);
		assertEquals(0, floatWindowCount());
		// After stopFloatView, resuming the game no longer brings the window back.
		platform.onResume(game);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
