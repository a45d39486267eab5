package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.view.FloatingViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest extends BridetraTestBase {

	private AccountManagerActivity open() throws Exception {
		AccountManagerActivity m = Robolectric.buildActivity(AccountManagerActivity.class,
				FloatingViewManager.accountManagerIntent(RuntimeEnvironment.getApplication())).setup().get();
		waitFor(() -> view(m, "dk_scrollview").getVisibility() == View.VISIBLE);
		return m;
	}

	private String text(AccountManagerActivity m, String name) {
		return ((TextView) view(m, name)).getText().toString();
	}

	@Test
	public void balanceAndRechargeHistoryAreShown() throws Exception {
		register("player1", "secret1");
		server.credit("player1", 50);
		AccountManagerActivity m = open();
		assertEquals("50酷币", text(m, "dk_account_kubi_balance"));
		click(m, "dk_tv_account_history");
		ListView list = (ListView) view(m, "dk_list_view_recharge_history");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("50酷币", text(m, "dk_tv_history_kubi_balance"));
	}

	@Test
	public void phoneIsBoundThenChanged() throws Exception {
		register("player1", "secret1");
		AccountManagerActivity m = open();
		click(m, "dk_tr_bind_account");
		type(m, "dk_phone_edit_account_manager", "13800138000");
		click(m, "dk_bind_phone_get_verify_code_account_manager");
		waitFor(() -> PreferenceStore.getInstance(m).getString("dk_bind_phone_verifycode").length() > 0);
		type(m, "dk_verify_bind_phone_edit_account_manager",
				PreferenceStore.getInstance(m).getString("dk_bind_phone_verifycode"));
		click(m, "dk_btn_commit_account_manager");
		waitFor(() -> m.isFinishing());
		assertEquals("13800138000", SessionManager.getSession().getCurrentAccount().getPhone());
		assertEquals(Arrays.asList(ActionLogger.ACCOUNT_CHANGED), loginCodes);

		AccountManagerActivity c = open();
		click(c, "dk_tr_bind_account");
		click(c, "dk_bind_phone_get_verify_code_account_manager_modify_phone");
		waitFor(() -> PreferenceStore.getInstance(c).getString("dk_modify_phone_verifycode_for_pre_phone").length() > 0);
		type(c, "dk_pre_verifycode_account_manager",
				PreferenceStore.getInstance(c).getString("dk_modify_phone_verifycode_for_pre_phone"));
		click(c, "dk_btn_next_step_account_manager_modify_phone");
		waitFor(() -> view(c, "dk_modify_bind_phone_account_manager").getVisibility() == View.VISIBLE);
		type(c, "dk_phone_edit_account_manager_mofidy_phone_1", "13900139000");
		click(c, "dk_bind_phone_get_verify_code_account_manager_modify_phone_1");
		waitFor(() -> PreferenceStore.getInstance(c).getString("dk_modify_phone_verifycode_for_new_phone").length() > 0);
		type(c, "dk_new_verifycode_account_manager",
				PreferenceStore.getInstance(c).getString("dk_modify_phone_verifycode_for_new_phone"));
		click(c, "dk_btn_next_step_account_manager_modify_phone_1");
		waitFor(() -> c.isFinishing());
		assertEquals("13900139000", SessionManager.getSession().getCurrentAccount().getPhone());
	}

	private void changePassword(AccountManagerActivity m, String old, String pwd, String again) {
		type(m, "dk_account_manager_pre_pwd", old);
		type(m, "dk_account_manager_new_pwd", pwd);
		type(m, "dk_account_manager_check_new_pwd", again);
		click(m, "dk_btn_commit_modify_pwd");
	}

	@Test
	public void passwordChangeRulesAndResult() throws Exception {
		register("player1", "secret1");
		AccountManagerActivity m = open();
		click(m, "dk_tr_modify_pass");
		changePassword(m, "secret1", "secret1", "secret1");
		assertEquals("新密码与原密码一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		changePassword(m, "secret1", "secret2", "secret3");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		changePassword(m, "secret1", "new-pw", "new-pw");
		assertEquals("新密码须为6-16位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
		changePassword(m, "wrong1", "secret2", "secret2");
		waitFor(() -> "修改密码失败，原密码输入不正确！".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(m, "secret1", "secret_2", "secret_2");
		waitFor(() -> m.isFinishing());
		assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewIntentShowsItsAccount() throws Exception {
		register("player1", "secret1");
		AccountManagerActivity m = open();
		m.onNewIntent(FloatingViewManager.accountManagerIntent(m).putExtra("user_name", "player2"));
		assertEquals("player2", text(m, "dk_account_account_manager"));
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
		AccountManagerActivity m = Robolectric.buildActivity(AccountManagerActivity.class,
				FloatingViewManager.accountManagerIntent(RuntimeEnvironment.getApplication())).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(m.getResources().getIdentifier("dk_btn_dialog_back", "id", m.getPackageName()))
				.performClick();
		assertEquals(1, logouts);
		assertTrue(m.isFinishing());
		assertEquals(game.activityInfo.name, shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
