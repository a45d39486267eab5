/*
 * Opens PaymentActivity the way a game would: an ordinary activity calls a_2.a().a(...), and the
 * intent that call starts is replayed into a PaymentActivity. The callback passed in records each
 * doOrderCheck as "flag orderId" in results. The tests cover an over-limit amount, a rejected
 * session that leads back to the app's launcher activity, and a server that cannot be reached.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.a_2;
import com.bridetra.platform.c_2;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends BridetraTestBase {
	/**
	 * Filled by the doOrderCheck callback created in open(), with one entry per call.
	 */
	private final List<String> results = new ArrayList<String>();

	/**
	 * The pay centre as the game opens it through a_2. Only what runs before its channel list comes is
	 * tested: the list's page looks its names up under "" (hidden in the source), and stops there.
	 */
	private PaymentActivity open(int amount) throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		a_2.a().a(game, 10, "金币", "order-1", amount, "coins", new c_2.a() {
			public void doOrderCheck(boolean isNeedCheck, String orderId) {
				results.add(isNeedCheck + " " + orderId);
			}
		});
		// PaymentActivity is built from the intent the call left on the game activity, so it
		// receives the extras that call produced.
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the latest dialog, "" for the progress dialog. */
	private static String dialogText() {
		View info = dialog().findViewById(ResourceUtil.getViewId(dialog().getContext(), "dk_tv_dialog_tip_info"));
		return info == null ? "" : ((TextView) info).getText().toString();
	}

	private static void clickDialog(String name) {
		View b = dialog().findViewById(ResourceUtil.getViewId(dialog().getContext(), name));
		b.performClick();
	}

	@Test
	public void amountOverTheLimitIsRefused() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(100000);
		// 100000 is over the limit, so the error layout shows the limit message instead of
		// proceeding.
		assertEquals(View.VISIBLE, view(p, "dk_layout_net_error").getVisibility());
		assertEquals("支付金额超出上限", ((TextView) view(p, "dk_tv_network_error")).getText().toString());
		click(p, "dk_btn_payment_retry");
		// Retrying after the refusal reports the order back once, with the flag false.
		assertEquals(List.of("false order-1"), results);
	}

	@Test
	public void expiredSessionRestartsTheGame() throws Exception {
		register("player1", "secret1");
		AccountInfo stale = new AccountInfo();
		stale.setUserId(SessionManager.getSession().getCurrentAccount().getUserId());
		stale.setSessionId("expired");
		SessionManager.getSession().updateAccountInfo(stale);
		// Makes the app's own launcher intent resolve to a named activity. The back button on the
		// expired-session dialog is expected to start whatever that intent resolves to.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = launch.getPackage();
		game.activityInfo.name = "com.cyrenor.lucku.AndroidThreeKingdomsActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, game);
		PaymentActivity p = open(6);
		// The progress dialog can be the latest one first, so the wait lasts until the tip dialog
		// with the expired-login text has replaced it.
		waitFor(() -> dialog() != null && "登录已失效，请重新登录".equals(dialogText()));
		clickDialog("dk_btn_dialog_back");
		assertEquals(game.activityInfo.name, shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkErrorIsShown() throws Exception {
		register("player1", "secret1");
		// Binding port 0 yields a free port. Closing it right after leaves an address with nothing
		// listening, so requests to it fail.
		ServerSocket closed = new ServerSocket(0);
		// Set before open(), so the payment requests made during setup go to the closed port.
		System.setProperty("bridetra.server", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		PaymentActivity p = open(6);
		waitFor(() -> view(p, "dk_layout_net_error").getVisibility() == View.VISIBLE);
	}
}
