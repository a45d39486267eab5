package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.a_2;
import com.bridetra.platform.b_2;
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
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends BridetraTestBase {
	private final List<String> results = new ArrayList<String>();

	/** The pay centre as the game opens it through a_2: amount 0 exchanges kubi for coins. */
	private PaymentActivity open(int amount, boolean waitForChannels) throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		a_2.a().a(game, 10, "金币", "order-1", amount, "coins", new c_2.a() {
			public void doOrderCheck(boolean isNeedCheck, String orderId) {
				results.add(isNeedCheck + " " + orderId);
			}
		});
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		if (waitForChannels) {
			waitFor(() -> view(p, "dk_layout_all_content").getVisibility() == View.VISIBLE);
		}
		return p;
	}

	/** The names of the pay modes shown. */
	private static List<String> modes(PaymentActivity p) {
		List<String> names = new ArrayList<String>();
		for (String slot : new String[] { "dk_layout_kubi_card", "dk_layout_recharge_card", "dk_layout_pay_card",
				"dk_layout_bank_card", "dk_layout_wealth_card", "dk_layout_game_card" }) {
			View v = view(p, slot);
			if (v.getVisibility() == View.VISIBLE) {
				names.add(text(v, "dk_tv_payment_text"));
			}
		}
		return names;
	}

	private static String text(View parent, String name) {
		return ((TextView) parent.findViewById(ResourceUtil.getViewId(parent.getContext(), name))).getText().toString();
	}

	private static void clickMode(PaymentActivity p, String name) {
		for (String slot : new String[] { "dk_layout_kubi_card", "dk_layout_recharge_card", "dk_layout_pay_card",
				"dk_layout_bank_card", "dk_layout_wealth_card", "dk_layout_game_card" }) {
			View v = view(p, slot);
			if (v.getVisibility() == View.VISIBLE && name.equals(text(v, "dk_tv_payment_text"))) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(name + " not shown");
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
	public void channelListShowsTheServersPayModes() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(6, true);
		assertEquals("player1", ((TextView) view(p, "dk_tv_current_account")).getText().toString());
		assertEquals("0 酷币", ((TextView) view(p, "dk_tv_kubi_balance")).getText().toString());
		assertEquals("金币", ((TextView) view(p, "dk_tv_merchandise_name")).getText().toString());
		// no kubi to pay with: kubi pay is not offered
		assertEquals(List.of("充值卡", "支付宝", "银行卡", "游戏卡"), modes(p));
	}

	@Test
	public void kubiPaysTheOrder() throws Exception {
		register("player1", "secret1");
		server.credit("player1", 50);
		PaymentActivity p = open(6, true);
		assertEquals("50 酷币", ((TextView) view(p, "dk_tv_kubi_balance")).getText().toString());
		clickMode(p, "酷币支付");
		waitFor(() -> dialog() != null && dialogText().startsWith("支付成功"));
		assertEquals("支付成功，您获得了60金币！", dialogText());
		clickDialog("dk_btn_dialog_back");
		assertTrue(p.isFinishing());
		assertEquals(List.of("true order-1"), results);
		assertEquals("44 酷币", ((TextView) view(open(6, true), "dk_tv_kubi_balance")).getText().toString());
	}

	@Test
	public void kubiExchangeAmountRules() throws Exception {
		register("player1", "secret1");
		server.credit("player1", 50);
		String session = SessionManager.getSession().getCurrentAccount().getSessionId();
		PaymentActivity p = open(0, true);
		assertEquals(View.GONE, view(p, "dk_layout_current_account").getVisibility());
		clickMode(p, "酷币兑换");
		type(p, "dk_et_gold_coin_amount", "60");
		assertEquals("50", ((TextView) view(p, "dk_et_gold_coin_amount")).getText().toString());
		type(p, "dk_et_gold_coin_amount", "");
		click(p, "dk_btn_kubi_exchange");
		assertEquals("请输入要兑换的游戏币数量", ShadowToast.getTextOfLatestToast());
		type(p, "dk_et_gold_coin_amount", "5");
		click(p, "dk_btn_kubi_exchange");
		waitFor(() -> dialog() != null && dialogText().startsWith("兑换成功"));
		assertEquals("兑换成功，您获得了50金币！", dialogText());
		assertEquals(session, SessionManager.getSession().getCurrentAccount().getSessionId());
		clickDialog("dk_btn_dialog_back");
		assertEquals(List.of("true order-1"), results);
	}

	/** Opens the phone card page and fills the card in. */
	private PaymentActivity phoneCard(int amount, String number, String password) throws Exception {
		PaymentActivity p = open(amount, true);
		clickMode(p, "充值卡");
		type(p, "dk_et_card_number", number);
		type(p, "dk_et_card_password", password);
		click(p, "dk_btn_game_card_pay");
		return p;
	}

	@Test
	public void phoneCardOrderIsConfirmedAndSubmitted() throws Exception {
		register("player1", "secret1");
		a_2.a().a(b_2.a); // the game's orientation
		PaymentActivity p = phoneCard(6, "12345678901234567", "123456789012345678");
		ViewGroup amounts = (ViewGroup) view(p, "dk_layout_line_feed_panel");
		// only the card values that cover the order
		assertEquals(5, amounts.getChildCount());
		assertEquals("余下的4元将存为酷币",
				text(dialog().getWindow().getDecorView(), "dk_tv_dialog_handling_fees"));
		clickDialog("dk_btn_dialog_back");
		waitFor(() -> dialog() != null && "您的充值订单已提交，请稍后查看结果".equals(dialogText()));
		clickDialog("dk_btn_dialog_back");
		assertEquals(List.of("true order-1"), results);
	}

	@Test
	public void cardNumberAndPasswordRules() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = phoneCard(6, "", "1");
		assertEquals("请输入充值卡卡号", ShadowToast.getTextOfLatestToast());
		type(p, "dk_et_card_number", "1234");
		click(p, "dk_btn_game_card_pay");
		assertEquals("卡号位数不正确", ShadowToast.getTextOfLatestToast());
		// a 15-digit phone card has a 19-digit password
		type(p, "dk_et_card_number", "123456789012345");
		type(p, "dk_et_card_password", "123456789012345678");
		click(p, "dk_btn_game_card_pay");
		assertEquals("请输入充值卡密码：19位", ShadowToast.getTextOfLatestToast());
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickMode(p, "游戏卡");
		type(p, "dk_et_card_number", "1234");
		type(p, "dk_et_card_password", "12345678");
		click(p, "dk_btn_game_card_pay");
		assertEquals("请输入15位游戏卡卡号", ShadowToast.getTextOfLatestToast());
		type(p, "dk_et_card_number", "123456789012345");
		type(p, "dk_et_card_password", "1234");
		click(p, "dk_btn_game_card_pay");
		assertEquals("请输入8位密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameCardExchangeIsSubmittedWithoutConfirm() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(0, true);
		clickMode(p, "游戏卡");
		type(p, "dk_et_card_number", "123456789012345");
		type(p, "dk_et_card_password", "12345678");
		click(p, "dk_btn_game_card_pay");
		waitFor(() -> dialog() != null && "您的充值订单已提交，请稍后查看结果".equals(dialogText()));
		clickDialog("dk_btn_dialog_back");
		assertEquals(List.of("true order-1"), results);
	}

	@Test
	public void bankCardOpensTheServersPayPage() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(6, true);
		clickMode(p, "银行卡");
		String url = shadowOf((android.webkit.WebView) view(p, "dk_payment_webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/gamesdk/bankCardPay?"));
		assertTrue(url, url.contains("amount=6&orderid=order-1"));
		click(p, "dk_btn_payment_backtogame_webview");
		assertEquals(List.of("true order-1"), results);
	}

	@Test
	public void thirdPartyPayEndsUnpaid() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(6, true);
		clickMode(p, "支付宝");
		assertEquals(List.of("false order-1"), results);
	}

	@Test
	public void exchangeAmountIsChosenForThirdPartyPay() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(0, true);
		clickMode(p, "支付宝");
		assertEquals("100", ((TextView) view(p, "dk_alipay_tv_tip_jinbiamount1")).getText().toString());
		click(p, "dk_alipay_amount_30");
		assertEquals("300", ((TextView) view(p, "dk_alipay_tv_tip_jinbiamount1")).getText().toString());
		type(p, "dk_alipay_tv_card_number", "1234567");
		assertEquals("99999", ((TextView) view(p, "dk_alipay_tv_card_number")).getText().toString());
		assertEquals("999990", ((TextView) view(p, "dk_alipay_tv_tip_jinbiamount1")).getText().toString());
		click(p, "dk_alipay_btn_login");
		assertEquals(List.of("false order-1"), results);
	}

	@Test
	public void leavingBeforePayingIsAskedAndReported() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(6, true);
		click(p, "dk_payment_iv_close");
		assertEquals("支付尚未完成，确定要离开吗？", dialogText());
		clickDialog("dk_btn_dialog_back");
		assertTrue(p.isFinishing());
		assertEquals(List.of("false order-1"), results);
	}

	@Test
	public void amountOverTheLimitIsRefused() throws Exception {
		register("player1", "secret1");
		PaymentActivity p = open(100000, false);
		assertEquals(View.VISIBLE, view(p, "dk_layout_net_error").getVisibility());
		assertEquals("支付金额超出上限", ((TextView) view(p, "dk_tv_network_error")).getText().toString());
		click(p, "dk_btn_payment_retry");
		assertEquals(List.of("false order-1"), results);
	}

	@Test
	public void expiredSessionRestartsTheGame() throws Exception {
		register("player1", "secret1");
		AccountInfo stale = new AccountInfo();
		stale.setUserId(SessionManager.getSession().getCurrentAccount().getUserId());
		stale.setSessionId("expired");
		SessionManager.getSession().updateAccountInfo(stale);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = launch.getPackage();
		game.activityInfo.name = "com.cyrenor.lucku.AndroidThreeKingdomsActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, game);
		PaymentActivity p = open(6, false);
		waitFor(() -> dialog() != null && "登录已失效，请重新登录".equals(dialogText()));
		clickDialog("dk_btn_dialog_back");
		assertEquals(game.activityInfo.name, shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkErrorOffersRetry() throws Exception {
		register("player1", "secret1");
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("bridetra.server", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		PaymentActivity p = open(6, false);
		waitFor(() -> view(p, "dk_layout_net_error").getVisibility() == View.VISIBLE);
		System.setProperty("bridetra.server", "http://127.0.0.1:" + server.getPort());
		click(p, "dk_btn_payment_retry");
		waitFor(() -> view(p, "dk_layout_all_content").getVisibility() == View.VISIBLE);
		assertEquals(4, modes(p).size());
	}
}
