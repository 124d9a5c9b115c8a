/*
 * Checks how DynamicFixManager fetches and loads patch dex files under Robolectric. The first test
 * serves an XML fix list and patch bodies from a local HttpServer. It checks that only entries
 * matching client, channel, SDK version and a plain file name are fetched into files/fixer/dex. A
 * second load must send If-Modified-Since, get 304 and fetch nothing. The second test writes a
 * patch and its config straight into files/fixer and shows that resolveFix opens the loader only
 * when the file's SHA-256 equals checkCode. init is always called before loading or resolving.
 */
package com.lanbedor.main;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.lanbedor.config.ConfigItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicFixManagerTest {

	/**
	 * Sent as Last-Modified on the first config reply; a request echoing it back gets 304.
	 */
	private static final String LAST_MODIFIED = "Wed, 01 Jan 2025 00:00:00 GMT";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The manager's working dir under the app's files dir; the tests assert on its dex, config and
	 * cache subdirs.
	 */
	private final File fixer = new File(context.getFilesDir(), "fixer");
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Wraps fields in the element the manager reads as one fix entry.
	 */
	private static String item(String fields) {
		return "<wanmei.sdk.JaldaNixDynamicConfig>" + fields + "</wanmei.sdk.JaldaNixDynamicConfig>\n";
	}

	private static void write(File file, byte[] bytes) throws IOException {
		// Creates the parent dirs so that dex/ and config/ exist before writing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * The callback is posted to the main looper, so the loop idles that looper every 20 ms until
	 * onComplete runs. After 20 s it gives up, and the assertion then fails.
	 */
	private void loadFix(String url) throws Exception {
		// A one-element array lets the anonymous callback set the flag.
		final boolean[] done = new boolean[1];
		DynamicFixManager.getInstance().loadFixAsync(url, new DynamicFixManager.FixCallback() {
			@Override
			public void onComplete() {
				done[0] = true;
			}
		});
		long deadline = System.currentTimeMillis() + 20000;
		while (!done[0] && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done[0]);
	}

	@Test
	public void configDownloadKeepsMatchingPatchesInsideDexDirThenGetsNotModified() throws Exception {
		// fresh SDK singletons, PatchDownloader (which keeps the first context it saw) among them
		SdkTestSupport.reset();

		final List<String> dexRequests = Collections.synchronizedList(new ArrayList<String>());
		final List<String> ifModifiedSince = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Five entries: wrong client, wrong channel, sdkVersionMax 2 below the "3" passed to init,
		// a dexFileName that climbs out of the dir, and ok.dex, which matches app1, ch1 and 1 ≤ 3
		// ≤ 5. Only ok.dex may be fetched.
		final String config = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fixes>\n"
				+ item("<clientId>other</clientId><dexFileName>client.dex</dexFileName><remoteDexPath>" + base + "/client.dex</remoteDexPath>")
				+ item("<channelId>other</channelId><dexFileName>channel.dex</dexFileName><remoteDexPath>" + base + "/channel.dex</remoteDexPath>")
				+ item("<sdkVersionMax>2</sdkVersionMax><dexFileName>version.dex</dexFileName><remoteDexPath>" + base + "/version.dex</remoteDexPath>")
				+ item("<dexFileName>../evil.dex</dexFileName><remoteDexPath>" + base + "/evil.dex</remoteDexPath>")
				+ item("<clientId>app1</clientId><channelId>ch1</channelId><sdkVersionMin>1</sdkVersionMin><sdkVersionMax>5</sdkVersionMax>"
						+ "<dexFileName>ok.dex</dexFileName><remoteDexPath>" + base + "/ok.dex</remoteDexPath>")
				+ "</fixes>\n";
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body;
				if (path.equals("/sdkfix/sdk.DynamicConfig.xml")) {
					// String.valueOf records an absent header as "null", which the later assertion
					// expects for the first request.
					String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
					ifModifiedSince.add(String.valueOf(since));
					if (LAST_MODIFIED.equals(since)) {
						// A length of -1 sends the 304 with no body.
						ex.sendResponseHeaders(304, -1);
						ex.close();
						return;
					}
					ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
					body = config.getBytes("UTF-8");
				} else {
					// Every other path counts as a dex download and gets a short body naming the
					// path.
					dexRequests.add(path);
					body = ("patch " + path).getBytes("UTF-8");
				}
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();

		DynamicFixManager.getInstance().init(context, "app1", "ch1", "3", 1);
		loadFix(base + "/sdkfix/sdk.DynamicConfig.xml");

		// Only ok.dex was requested, and nothing landed one level up in fixer, so the climbing
		// name was not used.
		assertEquals(Arrays.asList("/ok.dex"), dexRequests);
		assertTrue(new File(fixer, "dex/ok.dex").isFile());
		assertFalse(new File(fixer, "evil.dex").exists());

		loadFix(base + "/sdkfix/sdk.DynamicConfig.xml");

		// The first request carried no header; the second echoed Last-Modified and got 304.
		assertEquals(Arrays.asList("null", LAST_MODIFIED), ifModifiedSince);
		// After the 304 nothing was downloaded again, and the earlier file is kept.
		assertEquals(Arrays.asList("/ok.dex"), dexRequests);
		assertTrue(new File(fixer, "dex/ok.dex").isFile());
	}

	@Test
	public void onlyAPatchWhoseCheckCodeMatchesReachesTheLoader() throws Exception {
		byte[] patch = "patch class bytes".getBytes("UTF-8");
		File dex = new File(fixer, "dex/fix.dex");
		write(dex, patch);
		// The check code is SHA-256 as 64 upper-case hex digits, zero-padded; a digest starting
		// with byte 0x0a gives "0A…".
		String checkCode = String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(patch)));
		// Written where the manager reads its config; the entry maps ConfigItem to
		// fix.ConfigItemFix from fix.dex.
		write(new File(fixer, "config/wanmei.sdk.JaldaNixDynamicConfig.xml"), ("<fixes>"
				+ item("<clientId>app1</clientId><channelId>ch1</channelId><sdkVersionMin>1</sdkVersionMin><sdkVersionMax>5</sdkVersionMax>"
						+ "<oldClass>" + ConfigItem.class.getCanonicalName() + "</oldClass><newClass>fix.ConfigItemFix</newClass>"
						+ "<dexFileName>fix.dex</dexFileName><checkCode>" + checkCode + "</checkCode>")
				+ "</fixes>").getBytes("UTF-8"));
		DynamicFixManager manager = DynamicFixManager.getInstance();
		manager.init(context, "app1", "ch1", "3", 1);
		// Used as the sign that the hash check passed.
		File cache = new File(fixer, "cache");

		// the loader's cache dir is made only after the check code has passed; DexClassLoader
		// finds no class under Robolectric, so the original object comes back
		ConfigItem old = new ConfigItem();
		assertSame(old, manager.resolveFix(old));
		assertTrue(cache.isDirectory());

		// The first byte's low bit is flipped so the hash no longer matches. resolveFix must then
		// refuse the patch without creating the cache dir again.
		cache.delete();
		patch[0] ^= 1;
		write(dex, patch);
		assertSame(old, manager.resolveFix(old));
		assertFalse(cache.exists());

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Bundle args = new Bundle();
		// With no fix entry for ListFragment, a plain instance comes back with the given arguments
		// attached.
		Fragment fragment = manager.instantiateFragment(ListFragment.class, activity, args);
		assertEquals(ListFragment.class, fragment.getClass());
		assertSame(args, fragment.getArguments());
	}
}
