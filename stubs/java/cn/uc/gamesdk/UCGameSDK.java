package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the UC game SDK (not served). It signs the player in with a dialog, keeps the
 * session id, shows a float button, pays and submits role data through a UC-like sign-in and
 * billing server, and asks before the game exits. The server's address is the system property
 * "uc.gamesdk.server" (default http://localhost:8095/uc). Listeners are called on the main thread.
 */
public class UCGameSDK {
	public static final String SERVER_PROPERTY = "uc.gamesdk.server";
	private static final int SUCCESS = 0;
	private static final int FAIL = -2;
	private static final int NO_INIT = -10;
	private static final int LOGIN_CANCELLED = -600;
	private static final int EXIT = -702;
	private static final int EXIT_CANCELLED = -703;
	private static UCGameSDK sDefault;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private UCCallbackListener mLogoutListener;
	private UCOrientation mOrientation = UCOrientation.PORTRAIT;
	private GameParamInfo mGameParams;
	private boolean mInited;
	private String mSid;
	private Button mFloatButton;

	private interface Reply {
		void onReply(int httpStatus, String body);
	}

	public static synchronized UCGameSDK defaultSDK() {
		if (sDefault == null)
			sDefault = new UCGameSDK();
		return sDefault;
	}

	public void setLogoutNotifyListener(UCCallbackListener listener) throws UCCallbackListenerNullException {
		mLogoutListener = required(listener);
	}

	public void setOrientation(UCOrientation orientation) {
		mOrientation = orientation;
	}

	public void initSDK(Activity activity, UCLogLevel level, boolean debug, GameParamInfo info,
			final UCCallbackListener listener) throws UCCallbackListenerNullException {
		required(listener);
		mGameParams = info;
		mInited = true;
		mMain.post(() -> listener.callback(SUCCESS, "init " + mOrientation));
	}

	/** Shows the sign-in dialog (account android.R.id.text1, password android.R.id.text2). */
	public void login(Activity activity, final UCCallbackListener listener) throws UCCallbackListenerNullException {
		required(listener);
		if (!mInited) {
			mMain.post(() -> listener.callback(NO_INIT, "SDK not initialised"));
			return;
		}
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText account = new EditText(activity);
		account.setId(android.R.id.text1);
		account.setHint("UC account");
		final EditText password = new EditText(activity);
		password.setId(android.R.id.text2);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(account);
		form.addView(password);
		new AlertDialog.Builder(activity).setTitle("UC").setView(form).setCancelable(false)
				.setPositiveButton("Login", (dialog, which) -> request("login",
						"account=" + encode(account.getText()) + "&password=" + encode(password.getText()),
						(status, body) -> {
							if (status == 200)
								mSid = body;
							listener.callback(status == 200 ? SUCCESS : FAIL, body);
						}))
				.setNegativeButton("Cancel", (dialog, which) -> listener.callback(LOGIN_CANCELLED, "cancelled"))
				.show();
	}

	public String getSid() {
		return mSid;
	}

	public void logout() throws UCCallbackListenerNullException {
		if (mLogoutListener == null)
			throw new UCCallbackListenerNullException("no logout listener");
		request("logout", "sid=" + encode(mSid), (status, body) -> {
			mSid = null;
			mLogoutListener.callback(status == 200 ? SUCCESS : FAIL, body);
		});
	}

	/** Pays at the billing server; an order it leaves unpaid is reported as a failure with no order. */
	public void pay(Context context, final PaymentInfo info, final UCCallbackListener listener)
			throws UCCallbackListenerNullException {
		required(listener);
		request("pay", "sid=" + encode(mSid) + "&serverId=" + info.getServerId() + "&amount=" + info.getAmount()
				+ "&customInfo=" + encode(info.getCustomInfo()), (status, body) -> listener.callback(
						status == 200 ? SUCCESS : FAIL,
						status == 200 ? new OrderInfo(body, info.getAmount(), 1, "UC") : null));
	}

	public void submitExtendData(String type, JSONObject data) {
		request("data", "sid=" + encode(mSid) + "&type=" + encode(type) + "&data=" + encode(data), null);
	}

	public void createFloatButton(Activity activity, final UCCallbackListener listener)
			throws UCCallbackListenerNullException {
		required(listener);
		removeFloatButton();
		mFloatButton = new Button(activity);
		mFloatButton.setText("UC");
		mFloatButton.setTag("uc.gamesdk.float");
		mFloatButton.setOnClickListener(v -> listener.callback(SUCCESS, "float button"));
	}

	/** Shows the float button at (x, y) pixels from the top left of the game's screen. */
	public void showFloatButton(Activity activity, int x, int y, boolean visible) throws UCFloatButtonCreateException {
		if (mFloatButton == null)
			throw new UCFloatButtonCreateException("float button not created");
		if (mFloatButton.getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			activity.addContentView(mFloatButton, lp);
		}
		mFloatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Releases the SDK: the float button goes and the session ends. */
	public void exitSDK() {
		removeFloatButton();
		mInited = false;
		mSid = null;
	}

	/** Asks the player whether to leave the game. */
	public void exitSDK(Activity activity, final UCCallbackListener listener) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> listener.callback(EXIT, "exit"))
				.setNegativeButton("Continue", (dialog, which) -> listener.callback(EXIT_CANCELLED, "continue"))
				.show();
	}

	private void removeFloatButton() {
		if (mFloatButton != null && mFloatButton.getParent() != null)
			((ViewGroup) mFloatButton.getParent()).removeView(mFloatButton);
		mFloatButton = null;
	}

	private static UCCallbackListener required(UCCallbackListener listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("listener is null");
		return listener;
	}

	private static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs the form to the server on a worker thread; the reply (status -1: no answer) comes on the main thread. */
	private void request(final String path, final String form, final Reply reply) {
		final String query = form + (mGameParams == null ? "" : "&" + mGameParams.toQuery());
		new Thread(() -> {
			int status;
			String body;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(
						System.getProperty(SERVER_PROPERTY, "http://localhost:8095/uc") + "/" + path).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(query.getBytes("UTF-8"));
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
			if (reply != null)
				mMain.post(() -> reply.onReply(s, b));
		}, "UCGameSDK-" + path).start();
	}
}
