package com.jaldanix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.http.ApiRequest;
import com.jaldanix.pay.util.PayConfigManager;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.account.StorageDirs;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.db.AccountDao;
import com.jaldanix.sdk.device.DeviceParamsProvider;
import com.jaldanix.sdk.floatwindow.FloatWindowManager;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.imagecache.BitmapCacheManager;
import com.jaldanix.sdk.util.AppProcessUtil;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.standin.StandInServer;
import com.lanbedor.download.PatchDownloader;
import com.lanbedor.main.DynamicFixManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the job tests: the stand-in servers, and SDK singletons as a fresh process has
 * them (Robolectric keeps static fields from one test to the next).
 */
public final class SdkTestSupport {

	public static final String APP_ID = "1001";
	public static final String APP_KEY = "key-1001";
	public static final String CHANNEL_ID = "7";

	private static final Class<?>[] SINGLETONS = {CorePlatform.class, JaldaNixPlatform.class,
			LoginHelper.class, AccountManager.class, AppPrefs.class, AccountDBManager.class,
			AccountDao.class, PassportClient.class, ImageLoader.class, DeviceParamsProvider.class,
			BitmapCacheManager.class, NetworkUtils.class, FloatWindowManager.class,
			DynamicFixManager.class, PatchDownloader.class, JaldaNixPayManager.class,
			ApiRequest.class, PayConfigManager.class};

	private SdkTestSupport() {
	}

	/**
	 * Starts the stand-ins, grants the phone permission, renews every SDK singleton and removes the
	 * SDK's files (the account database among them), as on a fresh install.
	 */
	public static Application reset() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		restart();
		delete(new File(StorageDirs.getRootDir(app)));
		return app;
	}

	/** Renews every SDK singleton, as a new process of the game does; the SDK's files stay. */
	public static void restart() throws Exception {
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, newInstanceOrNull(c));
				}
			}
		}
		Field click = AppProcessUtil.class.getDeclaredField("lastClickTime");
		click.setAccessible(true);
		click.setLong(null, 0);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static Object newInstanceOrNull(Class<?> c) throws Exception {
		for (Constructor<?> k : c.getDeclaredConstructors()) {
			if (k.getParameterTypes().length == 0) {
				k.setAccessible(true);
				return k.newInstance();
			}
		}
		return null;
	}

	/** reset(), then a plain game Activity that has called initApp; returns the game. */
	public static Activity startGame() throws Exception {
		reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		initApp(game);
		return game;
	}

	/** initAppInfo as a game calls it, keeping the JVM's own uncaught-exception handler. */
	public static void initApp(Activity game) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		JaldaNixPlatform.getInstance().initAppInfo(game, APP_ID, APP_KEY, CHANNEL_ID);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** Registers a new e-mail account at the stand-in and logs it in as the current account; returns the e-mail. */
	public static String logInNewAccount(Context context, String password) {
		String email = "user" + System.nanoTime() + "@mail.example.com";
		PassportClient.getInstance(context).registerByEmail(email, password);
		LoginHelper.getInstance().loginByPassword(context, email, password);
		return email;
	}

	/** Runs the main looper, while background tasks run on their own threads, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next Activity the SDK started, built and shown as the system would. */
	public static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A view of the Activity, looked up by id name as the SDK looks ids up. */
	public static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/** The text of the TextView with the given id name under a parent view. */
	public static String text(View parent, String name) {
		return ((TextView) parent.findViewById(parent.getResources().getIdentifier(name, "id", parent.getContext().getPackageName()))).getText().toString();
	}

	/** A view, looked up by id name, of the fragment on top of a BaseActivity's content stack. */
	public static View topView(FragmentActivity a, String name) {
		return topFragment(a).getView().findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/** The fragment on top of a BaseActivity's content stack. */
	public static Fragment topFragment(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(a.getResources().getIdentifier("content_layout", "id", a.getPackageName()));
	}
}
