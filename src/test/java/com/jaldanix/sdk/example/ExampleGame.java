/*
 * Runs a game's login as a printed walk-through rather than a set of assertions. It initialises
 * the SDK, registers a login listener and asks for login. It then prints the texts on the screen
 * the SDK opens and clicks the quick-start control. Finally it waits for the listener and prints
 * the code it got and the logged-in user id.
 */
package com.jaldanix.sdk.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, run by Robolectric against the stand-ins: `mvn -B test -Dtest=ExampleGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void logIn() throws Exception {
		SdkTestSupport.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// initAppInfo installs the SDK's crash handler, which ends the process; the test JVM keeps its own.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		JaldaNixPlatform.getInstance().initAppInfo(game, SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY, SdkTestSupport.CHANNEL_ID);
		// Putting the JVM's handler back right after initAppInfo keeps an error in this test from
		// ending the test process.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Filled by the listener; an empty list means login has not finished yet, which the first
		// printout reports as "nothing yet".
		final List<Integer> results = new ArrayList<Integer>();
		JaldaNixPlatform.getInstance().setLoginListener(new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				results.add(responseCode);
			}
		});
		JaldaNixPlatform.getInstance().loginForGame(game);

		// The login request is expected to have started ActivityStartAccount; the helper hands
		// back that running screen.
		ActivityStartAccount screen = SdkTestSupport.startedActivity(ActivityStartAccount.class);
		System.out.println("SDK screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
		System.out.println("listener got: " + (results.isEmpty() ? "nothing yet" : results));

		// The control's id is resolved by name; getIdentifier returns 0 for an unknown name, and
		// then no view is found and the click throws.
		screen.findViewById(screen.getResources().getIdentifier("lib_quick_start_layout", "id", screen.getPackageName())).performClick();
		// Blocks until the listener has reported at least one code, so the line after it never
		// prints an empty result.
		SdkTestSupport.waitFor(() -> !results.isEmpty());
		System.out.println("after quick start, listener got: " + results + " (PLATFORM_LOGIN_SUCCESS = 1), account "
				+ JaldaNixPlatform.getInstance().getCurrentAccount(game).getUserId());
	}

	/**
	 * Walks the view tree depth-first and prints the text of each non-empty TextView; a view that
	 * is not shown is skipped along with its whole subtree.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
