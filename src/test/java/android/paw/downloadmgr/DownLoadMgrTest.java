/*
 * Checks how DownLoadMgr chooses between the app's internal pak directory and the SD card, how its
 * dialogs handle packs found on internal storage, and how it manages temporary download files.
 * setUp fakes the free space with ShadowStatFs, marks the SD card as mounted and calls init. Each
 * test then writes pak files of chosen sizes, calls prepare, clicks dialog buttons on the main
 * looper and waits for the engine notice that the shadow counts. A prepare that returns false has
 * shown a dialog, and every choice made there ends in one notice.
 */
package android.paw.downloadmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The shadow below replaces DownLoadMgr's nativeNotifyGame for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownLoadMgrTest.EngineNotice.class)
public class DownLoadMgrTest {

	/** Counts the engine notices (nativeNotifyGame), which arrive on the GL thread. */
	@Implements(DownLoadMgr.class)
	public static class EngineNotice {
		/**
		 * The semaphore starts with no permits, each notice adds one, and awaitNotice takes one
		 * per expected notice; being static, it is drained in setUp.
		 */
		static final Semaphore notices = new Semaphore(0);

		@Implementation
		protected static void nativeNotifyGame() {
			notices.release();
		}
	}

	private Activity activity;
	private String internal;
	private String external;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
		// The internal pak directory sits beside the files directory, under the app's data
		// directory.
		internal = activity.getFilesDir().getParent() + "/pak_threekingdoms/";
		external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pak_threekingdoms/";
		// 4096-byte blocks: 100 free on the data partition, 50 on the SD card
		ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 1000, 100, 100);
		// The SD card path gets 50 free blocks, so the space seen when the card is chosen is 50 ×
		// 4096 = 204800 bytes.
		ShadowStatFs.registerStats(StorageUtils.getStoragePath(), 1000, 50, 50);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownLoadMgr.init(activity);
		// Drops any notices left over from init or an earlier test, so each awaitNotice counts
		// only the current test's notices.
		EngineNotice.notices.drainPermits();
	}

	/**
	 * Creates the missing parent directories and writes size zero bytes.
	 */
	private static void write(String path, int size) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[size]);
		out.close();
	}

	private static AlertDialog dialog() {
		// Dialogs are shown by posted tasks, so the looper must run first; if no new dialog
		// appeared, the previous one is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work the button posted, such as the next dialog or the copy.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitNotice() throws InterruptedException {
		// Notices come from another thread, so this waits up to 5 seconds for one and fails the
		// test when none arrives.
		assertTrue("engine notice", EngineNotice.notices.tryAcquire(5, TimeUnit.SECONDS));
	}

	@Test
	public void initChoosesExternalWhenMountedElseInternal() {
		assertEquals(external, DownLoadMgr.getActiveDir());
		assertEquals(50L * 4096, DownLoadMgr.getAvailableSpace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// init(null) returns false and keeps the SD card directory; a later init with the card
		// removed switches to internal storage with 100 × 4096 = 409600 bytes.
		assertFalse(DownLoadMgr.init(null));
		assertEquals(external, DownLoadMgr.getActiveDir());
		assertTrue(DownLoadMgr.init(activity));
		assertEquals(internal, DownLoadMgr.getActiveDir());
		assertEquals(100L * 4096, DownLoadMgr.getAvailableSpace());
		// No pak is on internal storage, so prepare can go on at once.
		assertTrue(DownLoadMgr.prepare(3));
	}

	@Test
	public void resetClearsTheDirs() {
		DownLoadMgr.reset();
		assertNull(DownLoadMgr.getActiveDir());
		// After reset there is no directory and the space reads -1.
		assertEquals(-1, DownLoadMgr.getAvailableSpace());
	}

	@Test
	public void moveDialogSkipThenOkCopiesThePak() throws Exception {
		write(internal + "res@2x_0.pak", 10);
		write(internal + "res@2x_1.pak", 20);
		// Packs on internal storage while the SD card is active make prepare stop and ask to move
		// them.
		assertFalse(DownLoadMgr.prepare(1));
		AlertDialog move = dialog();
		assertEquals("Move game data", shadowOf(move).getTitle().toString());
		// The neutral button skips: a notice still arrives and the pack stays where it was.
		click(move, AlertDialog.BUTTON_NEUTRAL);
		awaitNotice();
		assertTrue(new File(internal + "res@2x_1.pak").exists());

		assertFalse(DownLoadMgr.prepare(1));
		// Confirming copies the 20-byte pack to the SD card and deletes every internal pack,
		// including res@2x_0.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		awaitNotice();
		assertEquals(20, new File(external + "res@2x_1.pak").length());
		assertFalse(new File(internal + "res@2x_1.pak").exists());
		assertFalse(new File(internal + "res@2x_0.pak").exists());
		// Only on the SD card now: the internal dir is cleared and the download goes on
		assertTrue(DownLoadMgr.prepare(1));
		// The internal directory itself is gone after this prepare.
		assertFalse(new File(internal).exists());
	}

	@Test
	public void moveDialogNeverKeepsInternalStorage() throws Exception {
		write(internal + "res@2x_2.pak", 5);
		assertFalse(DownLoadMgr.prepare(2));
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		awaitNotice();
		// Choosing never keeps internal storage active, and a fresh init with the card mounted
		// still picks it, so the choice is remembered.
		assertEquals(internal, DownLoadMgr.getActiveDir());
		DownLoadMgr.init(activity);
		assertEquals(internal, DownLoadMgr.getActiveDir());
	}

	@Test
	public void moveWithoutSpaceShowsNoSpaceAndReturnsToTheGame() throws Exception {
		// 51 blocks' worth of data is more than the SD card's 50 free blocks.
		write(internal + "res@2x_1.pak", 51 * 4096);
		assertFalse(DownLoadMgr.prepare(1));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog noSpace = dialog();
		assertEquals("Not enough space", shadowOf(noSpace).getTitle().toString());
		click(noSpace, AlertDialog.BUTTON_POSITIVE);
		awaitNotice();
		// Confirming "Not enough space" returns to the game, and nothing is copied.
		assertFalse(activity.isFinishing());
		assertFalse(new File(external + "res@2x_1.pak").exists());
	}

	@Test
	public void deleteDialogClearsTheInternalCopy() throws Exception {
		write(internal + "res@2x_1.pak", 5);
		write(external + "res@2x_1.pak", 5);
		// A pack that is on both sides makes prepare offer to delete the internal copy.
		assertFalse(DownLoadMgr.prepare(1));
		AlertDialog delete = dialog();
		assertEquals("Delete game data", shadowOf(delete).getTitle().toString());
		click(delete, AlertDialog.BUTTON_POSITIVE);
		awaitNotice();
		assertFalse(new File(internal + "res@2x_1.pak").exists());
		// Only the internal copy is removed.
		assertTrue(new File(external + "res@2x_1.pak").exists());
	}

	@Test
	public void tempFileResumesThenRenamesToThePak() throws Exception {
		write(external + "res@2x_0.pak", 5);
		DownLoadMgr.prepare(1);
		FileOutputStream out = DownLoadMgr.openTempFile("res@2x_1.pak", 4);
		out.write(new byte[4]);
		out.close();
		// Opening a temp file deletes the existing res@2x_0 pak from the active directory.
		assertFalse(new File(external + "res@2x_0.pak").exists());
		// The second open adds to the first, so the renamed pack ends up 4 + 4 = 8 bytes.
		out = DownLoadMgr.openTempFile("res@2x_1.pak", 4);
		out.write(new byte[4]);
		out.close();
		// A pack counts as present only after its temp file is renamed.
		assertFalse(DownLoadMgr.hasFile("res@2x_1.pak"));
		assertTrue(DownLoadMgr.renameTemp("res@2x_1.pak"));
		assertTrue(DownLoadMgr.hasFile("res@2x_1.pak"));
		assertEquals(8, new File(external + "res@2x_1.pak").length());
		// With the temp file already renamed, and with a null name, renameTemp returns false.
		assertFalse(DownLoadMgr.renameTemp("res@2x_1.pak"));
		assertFalse(DownLoadMgr.renameTemp(null));
	}

	@Test
	public void tempFileWithoutSpaceShowsNoSpaceAndExits() {
		DownLoadMgr.prepare(1);
		// 204800 free bytes are less than the 208896 asked for, so openTempFile returns null and
		// shows a message with 204800 / 1048576 rounded down to 0 MB.
		assertNull(DownLoadMgr.openTempFile("res@2x_1.pak", 51 * 4096));
		AlertDialog noSpace = dialog();
		assertEquals("The game data does not fit. Free space: 0 MB.", shadowOf(noSpace).getMessage().toString());
		click(noSpace, AlertDialog.BUTTON_POSITIVE);
		// Confirming this dialog finishes the activity, unlike the move dialog's "Not enough
		// space".
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tempFileThatCannotOpenShowsErrorAndExits() {
		DownLoadMgr.prepare(1);
		// A directory at the temp path makes opening the temp file fail.
		new File(external + "res@2x_1.pak_tmp").mkdirs();
		assertNull(DownLoadMgr.openTempFile("res@2x_1.pak", 4));
		AlertDialog error = dialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().contains("res@2x_1.pak_tmp"));
		click(error, AlertDialog.BUTTON_POSITIVE);
		// Confirming the error finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void availableSpaceInMegabytesRoundsDown() {
		ShadowStatFs.registerStats(StorageUtils.getStoragePath(), 1000, 300, 300);
		// 300 × 4096 = 1228800 bytes is about 1.17 MB, so the megabyte form returns 1 and the byte
		// form returns the exact count.
		assertEquals(1, StorageUtils.getAvailableSpace(true));
		assertEquals(300L * 4096, StorageUtils.getAvailableSpace(false));
	}
}
