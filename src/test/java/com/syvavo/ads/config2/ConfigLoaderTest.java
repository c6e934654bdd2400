package com.syvavo.ads.config2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvavo.ads.AdsTestSupport;
import com.syvavo.ads.backend.AdBackendServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest extends AdsTestSupport {

	@Test
	public void configWhoseDownloadFailedIsFetchedAgain() throws Exception {
		// A backend without the file names it in get-config, but its download fails.
		AdBackendServer withoutFile = new AdBackendServer(new File("target/empty-ads-backend"));
		System.setProperty("syvavo.ads.backend", withoutFile.baseUrl());
		// A failed download yields null instead of a config.
		assertNull(ConfigLoader.fetchConfig(app, "gp", 2.0F));
		withoutFile.stop();

		System.setProperty("syvavo.ads.backend", server.baseUrl());
		// The failure is not remembered: the next fetch downloads the file.
		assertTrue(ConfigLoader.fetchConfig(app, "gp", 2.0F).contains("weekendPromo"));
	}
}
