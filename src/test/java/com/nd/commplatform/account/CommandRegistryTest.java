/*
 * Checks that CommandRegistry.load fetches an address list from a local CommPlatformServer, caches
 * it under the external-storage adrs directory and answers command-to-URL lookups from it. The
 * static ServiceType version and content URLs must point at the server before load runs, and the
 * list must be published before the first load so there is something to fetch.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.nd.commplatform.server.CommPlatformServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SDK init loads the service's address list: version, then content, cached, then read back. */
@RunWith(RobolectricTestRunner.class)
public class CommandRegistryTest {

	@Test
	public void addressListIsFetchedCachedAndUsed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CommPlatformServer server = new CommPlatformServer();
		server.start();
		try {
			ServiceType.updateUrl = server.url() + "/version";
			ServiceType.serviceBaseUrl = server.url() + "/content/";
			server.publishAddresses("7", "adrs1", "{\"List\":[{\"U\":\"http://localhost/a3\",\"A\":\"3,4\"}]}");
			// Before any load, a lookup for command 3 falls back to the default it is given.
			assertEquals("default", CommandRegistry.getAddressName(3, "default"));

			CommandRegistry.load(context);
			File dir = new File(Environment.getExternalStorageDirectory(), "ndcommplatform/comm/adrs");
			// load finishes asynchronously, so this polls up to 500 times at 10 ms (about 5 s),
			// idling the main looper each time so posted work runs, until a cached file appears.
			for (int i = 0; i < 500 && (dir.list() == null || dir.list().length == 0); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, dir.list().length);
			// The second load reads the cached file: the published entry lists 3 and 4 under A, so
			// command 4 resolves to its U URL and command 5, not listed, falls back.
			CommandRegistry.load(context);
			assertEquals("http://localhost/a3", CommandRegistry.getAddressName(4, "default"));
			assertEquals("default", CommandRegistry.getAddressName(5, "default"));
		} finally {
			// The server is stopped in finally so its port is freed even when an assertion fails.
			server.stop();
		}
	}
}
