/*
 * Checks portrait upload and the portrait, app and platform icon caches against a local service
 * from StandInSession. Icons are kept under ndcommplatform/icon/<cache> on external storage as
 * id_size_checksum files. getIcon returns true when it answered from disk before returning and
 * false when it had to fetch, and either way the Result gets code 0 and an NdIcon;
 * server.lastCommand shows which command a step sent.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.nd.commplatform.entry.NdIcon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Portraits (12, 13) and icons (14, 52) fetched through the caches, kept on disk and read back. */
@RunWith(RobolectricTestRunner.class)
public class IconCacheTest extends StandInSession {

	@Before
	public void mountCard() {
		// External storage is reported as mounted so the caches can write their files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A 20x10 PNG filled with one colour, as real image data that can be decoded.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The names are sorted because File.list gives no order; a missing directory makes list return
	 * null and the sort throw.
	 */
	private static String[] files(String cache) {
		String[] names = new File(Environment.getExternalStorageDirectory(), "ndcommplatform/icon/" + cache).list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void uploadedPortraitIsScaledOnDiskFetchedForOtherSizesAndReadBack() throws Exception {
		String uin = service.addAccount("1", "alice", "pw");
		assertEquals(0, login("alice"));
		SessionState2.userId = uin;
		Result upload = new Result();
		// The upload answers with the checksum of the image, which also becomes
		// SessionState2.avatarUrl.
		new UploadPortraitRequest().uploadPortrait(png(Color.RED), context, upload);
		assertEquals(0, await(upload));
		String sum = (String) upload.arg;
		assertEquals(sum, SessionState2.avatarUrl);
		// One file per size 0 to 3 is written right after the upload, each named with the new
		// checksum.
		assertEquals(Arrays.asList(uin + "_0_" + sum, uin + "_1_" + sum, uin + "_2_" + sum, uin + "_3_" + sum),
				Arrays.asList(files("portrait")));

		PortraitManager portraits = PortraitManager.initMaps();
		portraits.setCacheName("portrait");
		// the portrait just saved is read from disk at once, without a request
		Result cached = new Result();
		// Size 1 with the current checksum comes from disk: getIcon returns true, the Result is
		// already filled, and lastCommand is still 12 from the upload.
		assertTrue(portraits.getIcon(uin, 1, sum, context, cached));
		assertEquals(0, (int) cached.code);
		assertNotNull(((NdIcon) cached.arg).getBitmap());
		assertEquals(12, server.lastCommand());
		// a caller naming another checksum makes PhotoDataRequest fetch the service's copy
		Result fetched = new Result();
		// Checksum 0123 names no file, so getIcon returns false and fetches with command 13; the
		// icon that comes back is named with the real checksum.
		assertFalse(portraits.getIcon(uin, 2, "0123", context, fetched));
		assertEquals(0, await(fetched));
		assertEquals(13, server.lastCommand());
		assertEquals(sum, ((NdIcon) fetched.arg).getName());
		assertNotNull(((NdIcon) fetched.arg).getBitmap());
		// an account with no portrait answers the all-f name: no bitmap, nothing saved
		String other = service.addAccount("1", "bob", "pw");
		Result none = new Result();
		portraits.getIcon(other, 1, "", context, none);
		assertEquals(0, await(none));
		assertNull(((NdIcon) none.arg).getBitmap());
		// Still only the four upload files, since the empty answer was not cached.
		assertEquals(4, files("portrait").length);
	}

	@Test
	public void appAndPlatformIconsAreFetchedOnceThenReadFromDisk() throws Exception {
		// Images are registered under app7 and sina, and none under app8.
		service.putIcon("app7", png(Color.GREEN));
		service.putIcon("sina", png(Color.BLUE));
		IconCache apps = IconCache.getInstance();
		apps.setCacheName("app");
		NetIconSource platforms = NetIconSource.initMaps();
		platforms.setCacheName("3rd_platform");
		Result app = new Result();
		Result platform = new Result();
		Result none = new Result();
		apps.getIcon("app7", 1, "", context, app);
		platforms.getIcon("sina", 1, "", context, platform);
		apps.getIcon("app8", 1, "", context, none);
		assertEquals(0, await(app));
		assertEquals(0, await(platform));
		assertEquals(0, await(none));
		assertNotNull(((NdIcon) app.arg).getBitmap());
		assertNotNull(((NdIcon) platform.arg).getBitmap());
		// an id with no picture answers the all-f name and no bitmap, and nothing is saved
		assertNull(((NdIcon) none.arg).getBitmap());
		// Exactly one file per fetched icon, named id, size 1 and the icon name, and none for
		// app8.
		assertEquals(Arrays.asList("app7_1_" + ((NdIcon) app.arg).getName()), Arrays.asList(files("app")));
		assertEquals(Arrays.asList("sina_1_" + ((NdIcon) platform.arg).getName()), Arrays.asList(files("3rd_platform")));

		// With the server stopped, a hit can only come from disk: getIcon returns true with a
		// bitmap.
		server.stop();
		Result cached = new Result();
		assertTrue(platforms.getIcon("sina", 1, "", context, cached));
		assertNotNull(((NdIcon) cached.arg).getBitmap());
	}
}
