/*
 * Robolectric shadow of PawAndroid whose engine entry points, plus DemoGLSurfaceView's touch entry
 * points through the nested Touch, only write a text form of each call into calls and the calling
 * thread's name into threads at the same index. record, await, threadOf and clear all lock the
 * class object, so a test thread blocked in await is woken by notifyAll each time a call is
 * recorded, from the GL thread or elsewhere. The file and text fields keep the arguments of the
 * last sendFileInf and sendTextBuffer for tests that need more than the text. Everything is
 * static, so tests call clear before each run.
 */
package android.paw;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Test helper: stands for the native engine's entry points of PawAndroid and records each call
 * with the name of the thread it came on.
 */
@Implements(PawAndroid.class)
public class ShadowEngine {
	/**
	 * Entries look like "input 12345 7" or "down 1 150 75": a kind word, then the arguments joined
	 * by spaces.
	 */
	public static final List<String> calls = new ArrayList<String>();
	/**
	 * threads.get(i) is the name of the thread that made calls.get(i); record and clear change
	 * both lists together under the class lock.
	 */
	public static final List<String> threads = new ArrayList<String>();
	public static byte[] textBuffer;
	/**
	 * fileDescriptor, fileStart and fileLength are left alone by clear, so they keep the values of
	 * the last sendFileInf.
	 */
	public static FileDescriptor fileDescriptor;
	public static long fileStart, fileLength;

	static synchronized void record(String call) {
		calls.add(call);
		threads.add(Thread.currentThread().getName());
		// Wakes every thread waiting in await so it can scan the list again.
		ShadowEngine.class.notifyAll();
	}

	/** Waits up to two seconds for a call starting with prefix; returns it, or null. */
	public static synchronized String await(String prefix) throws InterruptedException {
		// counted waits: the host's clock stands still in android.* classes
		for (int i = 0; i <= 20; i++) {
			// The whole list is scanned each round, so a call recorded before await was entered is
			// found at once, and the earliest match wins.
			for (String c : calls)
				if (c.startsWith(prefix))
					return c;
			// Twenty waits of 100 ms make the two seconds, and the last round only scans; wait
			// releases the class lock so record can add calls meanwhile.
			if (i < 20)
				ShadowEngine.class.wait(100);
		}
		return null;
	}

	public static synchronized String threadOf(String prefix) {
		// Returns the thread of the first matching call, or null when none matches, without
		// waiting.
		for (int i = 0; i < calls.size(); i++)
			if (calls.get(i).startsWith(prefix))
				return threads.get(i);
		return null;
	}

	public static synchronized void clear() {
		calls.clear();
		threads.clear();
		// textBuffer is reset here, but the file fields are not.
		textBuffer = null;
	}

	@Implementation
	protected static void refreshUserInputNDK(String text, long pointer) {
		record("input " + text + " " + pointer);
	}

	@Implementation
	protected static void keyBoardClose(long pointer) {
		record("keyBoardClose " + pointer);
	}

	@Implementation
	protected static void sendTextBuffer(byte[] buffer, int width, int height) {
		textBuffer = buffer;
		record("text " + width + "x" + height);
	}

	@Implementation
	protected static int sendFileInf(FileDescriptor fd, long start, long len) {
		fileDescriptor = fd;
		fileStart = start;
		fileLength = len;
		// fd.valid() shows whether a usable descriptor was passed; the call always reports success
		// to its caller by returning 0.
		record("file " + fd.valid() + " " + len);
		return 0;
	}

	@Implementation
	protected static void justWriteMailNative() {
		record("mail");
	}

	@Implementation
	protected static void setSNSInfomation(long pointer, String json) {
		record("sns " + pointer + " " + json);
	}

	@Implementation
	protected static void snsHttpLoginFinish(long pointer) {
		record("snsLoginFinish " + pointer);
	}

	@Implementation
	protected static void nativePlatformLoginFinish(long pointer, String name) {
		record("loginFinish " + pointer + " " + name);
	}

	@Implementation
	protected static void nativePlatformLoginFailed(long pointer, int errorID, String error) {
		record("loginFailed " + pointer + " " + errorID + " [" + error + "]");
	}

	@Implementation
	protected static void nativeplatformLogoutFinish(long pointer) {
		record("logoutFinish " + pointer);
	}

	@Implementation
	protected static void natviePlatformInAppPurcaseFinish(long pointer, int errorID, String productID, String price) {
		record("purchaseFinish " + pointer + " " + errorID + " " + productID + " " + price);
	}

	/** The engine's touch entry points of DemoGLSurfaceView. */
	@Implements(DemoGLSurfaceView.class)
	public static class Touch extends ShadowGLSurfaceView {
		static String touches(String kind, int[] tid, int[] x, int[] y) {
			// Builds the kind followed by one "id x y" triple per pointer, so tid {1}, x {150}, y
			// {75} gives "down 1 150 75"; x and y are read at tid's indexes.
			StringBuilder b = new StringBuilder(kind);
			for (int i = 0; i < tid.length; i++)
				b.append(" ").append(tid[i]).append(" ").append(x[i]).append(" ").append(y[i]);
			return b.toString();
		}

		@Implementation
		protected static void onTouchDown(int[] tid, int[] x, int[] y) {
			record(touches("down", tid, x, y));
		}

		@Implementation
		protected static void onTouchMove(int[] tid, int[] x, int[] y) {
			record(touches("move", tid, x, y));
		}

		@Implementation
		protected static void onTouchUp(int[] tid, int[] x, int[] y) {
			record(touches("up", tid, x, y));
		}
	}
}
