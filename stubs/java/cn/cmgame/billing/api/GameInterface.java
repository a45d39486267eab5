package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for China Mobile's game billing SDK (not served). It signs the SIM's subscriber in,
 * asks the player to confirm each billing point and bills it at a billing server, opens the
 * more-games page, keeps the player's music choice and asks before the game exits. The server's
 * address is the system property "cmgame.billing.server" (default http://localhost:8095/cmcc).
 * Results: login 1 signed in, 0 not; billing 1 paid, 2 cancelled by the player, 3 not paid.
 * Callbacks come on the main thread.
 */
public class GameInterface {
	public static final String SERVER_PROPERTY = "cmgame.billing.server";
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private static Activity sActivity;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface ILoginCallback {
		void onResult(int resultCode, String account, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private interface Reply {
		void onReply(int httpStatus, String body);
	}

	public static void initializeApp(Activity activity) {
		sActivity = activity;
	}

	/** Signs the SIM's subscriber in and reports the account. */
	public static void setLoginListener(Context context, final ILoginCallback callback) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		request("login", "imsi=" + encode(tm.getSubscriberId()),
				(status, body) -> callback.onResult(status == 200 ? 1 : 0, status == 200 ? body : null, body));
	}

	public static void doBilling(Context context, boolean isRepeated, boolean useSms, final String billingIndex,
			final String serialNo, final IPayCallback callback) {
		new AlertDialog.Builder(context).setMessage("Buy item " + billingIndex + "?").setCancelable(false)
				.setPositiveButton("OK", (dialog, which) -> request("bill", "index=" + encode(billingIndex)
						+ "&serial=" + encode(serialNo) + "&repeated=" + isRepeated,
						(status, body) -> callback.onResult(status == 200 ? 1 : 3, billingIndex, body)))
				.setNegativeButton("Cancel", (dialog, which) -> callback.onResult(2, billingIndex, null))
				.show();
	}

	public static void viewMoreGames(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(server() + "/moregames")));
	}

	/** The player's choice in the SDK's settings ("music", on unless turned off). */
	public static boolean isMusicEnabled() {
		return sActivity == null || sActivity.getSharedPreferences("cmgame", Context.MODE_PRIVATE).getBoolean("music", true);
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("Continue", (dialog, which) -> callback.onCancelExit())
				.show();
	}

	private static String server() {
		return System.getProperty(SERVER_PROPERTY, "http://localhost:8095/cmcc");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs the form on a worker thread; the reply (status -1: no answer) comes on the main thread. */
	private static void request(final String path, final String form, final Reply reply) {
		new Thread(() -> {
			int status;
			String body;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(server() + "/" + path).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
				status = c.getResponseCode();
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; in != null && (n = in.read(buf)) > 0;)
					bytes.write(buf, 0, n);
				body = bytes.toString("UTF-8");
				c.disconnect();
			} catch (java.io.IOException e) {
				status = -1;
				body = String.valueOf(e);
			}
			final int s = status;
			final String b = body;
			sMain.post(() -> reply.onReply(s, b));
		}, "GameInterface-" + path).start();
	}
}
