/*
 * Robolectric tests that start the game activity with ShadowEngine in place of the engine's entry
 * points, call PawAndroid's static methods as the engine would, and check what comes back: calls
 * recorded by ShadowEngine, the state of the text box, spinner and GL view, started intents and
 * files handed over by descriptor. PawAndroid's static views (mGLView, mPawTextBox, mProgressBar)
 * come from the activity built before each test, so that build must happen first. Work that
 * PawAndroid passes to the GL thread or another thread is awaited with ShadowEngine.await or
 * waitForGL before it is checked.
 */
package android.paw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.cyrenor.lucku.threekingdoms.uc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The engine's calls on PawAndroid for input, text, touches, files and the system, with the game running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEngine.class, ShadowEngine.Touch.class })
public class PawAndroidTest {
	// Built fresh in startGame for every test; some tests read its started intents and its
	// finishing state.
	private AndroidThreeKingdomsActivity activity;

	@Before
	public void startGame() {
		// ShadowEngine keeps its records in static fields, so they are emptied before the activity
		// is built; anything the startup itself reports stays in the record.
		ShadowEngine.clear();
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
	}

	/** Waits until the GL thread has run every event queued before. */
	static void waitForGL() throws InterruptedException {
		// A one-shot latch lets the test thread block until the queued runnable has run.
		final CountDownLatch done = new CountDownLatch(1);
		// queueEvent hands the runnable to the GL thread behind any events already queued.
		PawAndroid.mGLView.queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// If the GL thread does not reach the runnable within two seconds, the test fails here
		// instead of hanging.
		assertTrue(done.await(2, TimeUnit.SECONDS));
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; a single pointer at x, y serves every
		// touch these tests send.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void keyboardLimitsTheTypedNumberAndOkClosesIt() throws Exception {
		// In this case the first argument, 7, comes back as the pointer in the engine calls, 5
		// caps the typed length and 1 gives a number keyboard.
		PawAndroid.showKeyboard(7, 5, 1);
		assertTrue(PawAndroid.isShowKeyboard());
		assertEquals(InputType.TYPE_CLASS_NUMBER, PawAndroid.mPawTextBox.getInputType());
		// Draining the GL queue first means the touch check runs after any work showKeyboard
		// handed to the GL thread.
		waitForGL();
		// While the keyboard is up the GL view refuses touches, so onTouchEvent returns false.
		assertFalse(PawAndroid.mGLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));

		// Seven digits go in and only the first five reach the engine, tagged with pointer 7.
		PawAndroid.mPawTextBox.setText("1234567");
		assertEquals("input 12345 7", ShadowEngine.await("input"));

		activity.findViewById(R.id.OK_Button).performClick();
		// The OK button closes the keyboard, and the close is reported with the same pointer on
		// the GL thread, as the next line checks.
		assertEquals("keyBoardClose 7", ShadowEngine.await("keyBoardClose"));
		assertTrue(ShadowEngine.threadOf("keyBoardClose").startsWith("GLThread"));
		assertFalse(PawAndroid.isShowKeyboard());
		// With the keyboard closed, touches are accepted again.
		assertTrue(PawAndroid.mGLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}

	@Test
	public void hideKeyboardWithPointerOnlyHidesTheSoftInput() throws Exception {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		PawAndroid.showKeyboard(3, 0, 0);
		// A last argument of 0 gives plain text input instead of numbers.
		assertEquals(InputType.TYPE_CLASS_TEXT, PawAndroid.mPawTextBox.getInputType());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// hideKeyboard only takes the soft input off the screen: isShowKeyboard stays true and the
		// text box keeps reporting typed text, now with the pointer 4 passed here.
		PawAndroid.hideKeyboard(4, 0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(PawAndroid.isShowKeyboard());
		// The length arguments here are 0, and "abc" reaches the engine uncut.
		PawAndroid.mPawTextBox.setText("abc");
		assertEquals("input abc 4", ShadowEngine.await("input"));
	}

	@Test
	public void textMaskTurnsEveryNonZeroPixelOn() throws Exception {
		// intToByte is private, so it is reached by reflection and called as a static method with
		// a null receiver.
		Method mask = PawAndroid.class.getDeclaredMethod("intToByte", int[].class);
		mask.setAccessible(true);
		// Each int becomes one byte: 0 stays 0, and any other value becomes 0xff, whether only its
		// top byte or only its low three bytes are set.
		byte[] bytes = (byte[]) mask.invoke(null, new int[] { 0, 0x01000000, 0xff000000, 0x00ffffff });
		assertArrayEquals(new byte[] { 0, (byte) 0xff, (byte) 0xff, (byte) 0xff }, bytes);
	}

	@Test
	public void spinnerShowsAndBlocksTouchesUntilStopped() throws Exception {
		// showSpinner's effect is checked only after the GL queue has drained.
		PawAndroid.showSpinner();
		waitForGL();
		assertEquals(View.VISIBLE, PawAndroid.mProgressBar.getVisibility());
		// While the spinner is visible, the GL view refuses touches.
		assertFalse(PawAndroid.mGLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));

		PawAndroid.stopSpinner();
		waitForGL();
		// stopSpinner hides the bar with INVISIBLE, not GONE, and touches are accepted again.
		assertEquals(View.INVISIBLE, PawAndroid.mProgressBar.getVisibility());
		assertTrue(PawAndroid.mGLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}

	@Test
	public void touchesReachTheEngineScaledOnTheNextFrame() throws Exception {
		DemoGLSurfaceView view = PawAndroid.mGLView;
		// The visible rect is 1280 by 720 and refreshGLScale gets 1280 by 1080; the results below
		// scale both axes by 1.5, the ratio 1080 / 720.
		DemoGLSurfaceView.mVisibleRect.set(0, 0, 1280, 720);
		PawAndroid.refreshGLScale(1280, 1080);

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
		// Queued touches reach the engine only while the renderer draws, so a frame is drawn by
		// hand.
		view.mRenderer.onDrawFrame(null);
		// The down at 100, 50 arrives as pointer 1 at 150, 75.
		assertEquals(Arrays.asList("down 1 150 75"), ShadowEngine.calls);

		// a move of one pixel is jitter; a release right of the rect is clamped to its width
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 101, 51));
		// x 1500 lies past the rect's width, is clamped to 1280 and scaled by 1.5 to 1920; y 50
		// becomes 75 as before.
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 1500, 50));
		view.mRenderer.onDrawFrame(null);
		assertEquals(Arrays.asList("down 1 150 75", "up 1 1920 75"), ShadowEngine.calls);
	}

	@Test
	public void exitAppFinishesTheActivity() {
		// exitApp leaves the activity finishing with no looper idled first.
		PawAndroid.exitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadedFilesAreFoundAndHandedToTheEngine() throws Exception {
		// The download path is the app path followed by the file name.
		String dir = PawAndroid.getAppPath();
		assertEquals(dir + "res@2x_1.pak", PawAndroid.getHttpFilePath("res@2x_1.pak"));
		assertFalse(PawAndroid.getIsFileExistInCache("res@2x_1.pak"));
		// With no such file on disk, getDownloadFileInf hands nothing to the engine.
		PawAndroid.getDownloadFileInf("res@2x_1.pak");
		assertTrue(ShadowEngine.calls.isEmpty());

		// The app directory may not exist yet in a fresh test, so it is made before the pak is
		// written.
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(dir + "res@2x_1.pak");
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertTrue(PawAndroid.getIsFileExistInCache("res@2x_1.pak"));
		PawAndroid.getDownloadFileInf("res@2x_1.pak");
		// Once the three-byte file is on disk, the engine gets a valid descriptor with length 3
		// and start 0.
		assertEquals("file true 3", ShadowEngine.await("file"));
		assertEquals(0, ShadowEngine.fileStart);
		assertTrue(PawAndroid.checkInternalPak(1));
	}

	@Test
	public void eachPakNameOpensItsRawResource() throws Exception {
		// Each pair maps an asset name to the raw resource it opens: "@2x" turns into "_2x",
		// ".pak" is dropped and some names gain "_0"; each resource holds "placeholder pack "
		// followed by its own name.
		String[][] paks = { { "res_ui@2x.pak", "res_ui_2x" }, { "res_map.pak", "res_map" },
				{ "res_texts.pak", "res_texts" }, { "res_officer2@2x.pak", "res_officer2_2x" },
				{ "res_officer3@2x.pak", "res_officer3_2x" }, { "res_officer4@2x.pak", "res_officer4_2x" },
				{ "res_officer5@2x.pak", "res_officer5_2x" }, { "res_officer6@2x.pak", "res_officer6_2x" },
				{ "res_city@2x.pak", "res_city_2x" }, { "res_battle@2x.pak", "res_battle_2x" },
				{ "res_font1@2x.pak", "res_font1_2x" }, { "res_sensitive1.pak", "res_sensitive1_0" },
				{ "res_sensitive2.pak", "res_sensitive2_0" }, { "res_sound.pak", "res_sound_0" } };
		for (String[] pak : paks) {
			assertTrue(pak[0], PawAndroid.isAssetFileExist(pak[0]));
			// Only the recorded calls are reset; the descriptor fields are overwritten by the next
			// sendFileInf anyway.
			ShadowEngine.clear();
			PawAndroid.getFileInf(pak[0]);
			assertEquals("placeholder pack " + pak[1] + "\n", readEngineFile());
		}
		// A non-pak name, server_1.xml, is also handed to the engine by descriptor.
		PawAndroid.getFileInf("server_1.xml");
		assertTrue(readEngineFile().contains("<servers>"));
		assertFalse(PawAndroid.isAssetFileExist("res_ui_2x.pak"));
		assertFalse(PawAndroid.isAssetFileExist("res_officer1@2x.pak"));
	}

	/** Reads what the engine was handed: the length at the start offset of the descriptor. */
	private static String readEngineFile() throws Exception {
		FileInputStream in = new FileInputStream(ShadowEngine.fileDescriptor);
		// The bytes are read at the absolute offset fileStart through the channel, so the
		// descriptor may point into a larger file; the long length is cast to int to size the
		// buffer.
		ByteBuffer buf = ByteBuffer.allocate((int) ShadowEngine.fileLength);
		in.getChannel().read(buf, ShadowEngine.fileStart);
		return new String(buf.array(), "UTF-8");
	}

	@Test
	public void mailChooserCarriesTheConvertedText() throws Exception {
		// The body is converted: "a<br/>b&nbsp;c" becomes "a\r\nb\t;c", where <br/> turns into
		// CRLF and "&nbsp" into a tab, leaving the ";" behind.
		PawAndroid.writeMailToFriends("Join me", "a<br/>b&nbsp;c");
		// The mail goes out as a chooser that wraps the rfc822 intent as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("a\r\nb\t;c", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The engine is told through justWriteMailNative, recorded as "mail".
		assertEquals("mail", ShadowEngine.await("mail"));
	}

	@Test
	public void openGameUrlViewsTheAddress() {
		// The address is passed unchanged as the data of an ACTION_VIEW intent.
		PawAndroid.openGameUrl("http://localhost/game");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/game", view.getDataString());
	}

	@Test
	public void languageCodesFollowTheLocale() {
		// The default locale is process-wide, so it is saved and put back in finally for the tests
		// that follow.
		Locale saved = Locale.getDefault();
		try {
			// Simplified for CHINA, traditional for TAIWAN and for plain CHINESE with no country,
			// ja for JAPAN, and en for every other locale tried, including FRANCE.
			Object[][] cases = { { Locale.CHINA, "zh-Hans" }, { Locale.TAIWAN, "zh-Hant" },
					{ Locale.CHINESE, "zh-Hant" }, { Locale.JAPAN, "ja" }, { Locale.US, "en" },
					{ Locale.FRANCE, "en" } };
			for (Object[] c : cases) {
				Locale.setDefault((Locale) c[0]);
				assertEquals(c[1], PawAndroid.getLocalLanguage());
				// Both overloads of getLocalLanguage give the same code for each locale.
				assertEquals(c[1], PawAndroid.getLocalLanguage(0));
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void gmtOffsetIsTheRawZoneOffset() {
		// As with the locale, the default zone is restored after the check.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// Tokyo's raw offset is nine hours, 9 * 3600 = 32400 seconds.
			assertEquals(32400, PawAndroid.getGMTOffsetInSeconds());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
