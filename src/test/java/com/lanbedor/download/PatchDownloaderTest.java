package com.lanbedor.download;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatchDownloaderTest {

	/** The address SplashFragment asks for. */
	private static final String CONFIG_URL = "https://static.sdk-host.example/sdkfix/sdk.DynamicConfig.xml";

	@Test
	public void fetchesTheConfigThenGetsNotModified() throws Exception {
		SdkTestSupport.reset();
		PatchDownloader downloader = PatchDownloader.getInstance(RuntimeEnvironment.getApplication());

		assertEquals(PatchDownloader.STATUS_UPDATED, downloader.updateConfig(true, CONFIG_URL));
		assertEquals(PatchDownloader.STATUS_NOT_MODIFIED, downloader.updateConfig(false, CONFIG_URL));
	}
}
