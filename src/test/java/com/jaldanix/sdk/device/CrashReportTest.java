/*
 * Checks that once initAppInfo has run, an uncaught exception yields one text report under
 * external storage that holds the app version, device build fields and the whole cause chain. Each
 * test resets the SDK and builds a fresh Activity. The JVM's own default handler is captured
 * beforehand and restored after each test, because initAppInfo replaces it. The report step is
 * invoked by reflection, so the part of the handler that ends the process never runs.
 */
package com.jaldanix.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Captured when JUnit builds the test instance, which happens before setUp, so this is the
	 * handler in force before any SDK call.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreHandler() {
		// Without this the SDK's handler would remain the JVM default for every later test in the
		// same process.
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void anUncaughtExceptionAfterInitWritesTheReportWithVersionAndBuildFields() throws Exception {
		JaldaNixPlatform.getInstance().initAppInfo(game, SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY, SdkTestSupport.CHANNEL_ID);
		// The cast fails with ClassCastException unless initAppInfo installed a CrashHandler as
		// the default.
		CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
		// uncaughtException ends the process after the report: the test runs the report part only
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		// handleException is looked up by name and opened with setAccessible; the assertion
		// expects it to return true once the report is written.
		Method report = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		report.setAccessible(true);
		assertEquals(true, report.invoke(handler, new IllegalStateException("game crashed", new ArithmeticException("divide by zero"))));

		// The reports live in a directory named after the package; if it was never created,
		// listFiles returns null and the next line throws instead of failing the assertion.
		File[] reports = new File(Environment.getExternalStorageDirectory(), game.getPackageName()).listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().endsWith(".txt"));
		String text = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("versionName="));
		assertTrue(text.contains("versionCode="));
		// The trailing newline requires the value to end its line, so a longer model string that
		// only starts with Build.MODEL would not pass.
		assertTrue(text.contains("MODEL=" + Build.MODEL + "\n"));
		assertTrue(text.contains("SDK=" + Build.VERSION.SDK + "\n"));
		// The outer exception and its cause must both appear, so the report has to print the cause
		// chain and not only the top throwable.
		assertTrue(text.contains("IllegalStateException: game crashed"));
		assertTrue(text.contains("ArithmeticException: divide by zero"));
	}
}
