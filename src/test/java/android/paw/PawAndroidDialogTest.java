/*
 * Each test starts the game Activity fresh under Robolectric, with ShadowEngine recording engine
 * calls. It then triggers a PawAndroid or dialog helper call and inspects the newest dialog
 * through ShadowDialog. Clicks that deliver results through the main looper are followed by an
 * idle of that looper before asserting. The Google login test also waits for a background failure
 * so its notice does not leak into the next test.
 */
package android.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.paw.appuser.GoogleAccountAdapter;
import android.paw.appuser.NoticeDialog;
import android.paw.platform.MyDialog;
import android.paw.platform.MyDialogAction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.cyrenor.lucku.threekingdoms.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The engine's dialogs and login choices, with the game running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class PawAndroidDialogTest {
	private AndroidThreeKingdomsActivity activity;

	@Before
	public void startGame() {
		// Clearing the recorder first keeps calls from earlier tests out of the assertions.
		ShadowEngine.clear();
		// setup takes the Activity through create, start and resume before each test.
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
	}

	private static View content(Dialog dialog) {
		// Returns the dialog's own root view, the first child under the window's content frame.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void noticeShowsTheMessageAndItsButtonEndsTheGame() {
		PawAndroid.popNotice("Server closed");
		NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
		assertEquals("Server closed", ((TextView) notice.findViewById(R.id.errordialog_text)).getText().toString());
		notice.findViewById(R.id.errordialog_button).performClick();
		assertFalse(notice.isShowing());
		// The notice's button both dismisses it and finishes the game Activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertDialogHelperHandsTheClickedButtonToTheListener() {
		final List<Integer> clicked = new ArrayList<Integer>();
		HashMap buttons = new HashMap();
		buttons.put(DialogInterface.BUTTON_POSITIVE, "Move");
		AlertDialogHelper.showAlertDialog("Title", "Message", buttons, new AlertDialogHelper.ButtonListener() {
			public void onButtonClick(DialogInterface dialog, int which) {
				clicked.add(which);
			}
		});
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Move", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The listener call is checked only after the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked.size());
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void myDialogFillsItsLayoutAndOkCallsTheAction() {
		final List<String> actions = new ArrayList<String>();
		MyDialog.showItemInfoDialog(activity, false, "Sword", "A sharp one", "none.png", new MyDialogAction() {
			public void onOK() {
				actions.add("ok");
			}

			public void onCancel() {
				actions.add("cancel");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog);
		assertEquals("Sword", ((TextView) dialog.findViewById(R.id.y_dialog_title)).getText().toString());
		assertEquals("A sharp one", ((TextView) dialog.findViewById(R.id.y_dialog_text)).getText().toString());
		// With false passed, the cancel button stays in the layout but is invisible.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_button_cancel).getVisibility());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[ok]", actions.toString());
	}

	@Test
	public void choosingGoogleListsTheAccountsAndHandsTheChosenOneToTheEngine() throws Exception {
		Account account = new Account("player@example.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		// Registers one account, with a token of type "ah", in the shadow AccountManager so the
		// chooser has one row.
		AccountManager.get(activity).setAuthToken(account, "ah", "token");

		PawAndroid.choosePlatformToLogin(5);
		assertTrue(PawAndroid.isLogining());
		ListView platforms = (ListView) content(ShadowDialog.getLatestDialog());
		assertEquals("GOOGLE", platforms.getItemAtPosition(2));
		// Position 2 of the platform list is GOOGLE; clicking it opens the account chooser.
		platforms.performItemClick(null, 2, 2);

		Dialog accounts = ShadowDialog.getLatestDialog();
		ListView list = (ListView) content(accounts);
		assertTrue(list.getAdapter() instanceof GoogleAccountAdapter);
		View row = list.getAdapter().getView(0, null, list);
		// The row's text view is looked up by the id com.nd.commplatform.activity.R.color.C.
		assertEquals("player@example.com", ((TextView) row.findViewById(com.nd.commplatform.activity.R.color.C)).getText().toString());

		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(accounts.isShowing());
		// Choosing the account sends two engine calls carrying the platform number 5 and the
		// account name, and clears the logging-in flag.
		assertEquals("[sns 5 player@example.com, snsLoginFinish 5]", ShadowEngine.calls.toString());
		assertFalse(PawAndroid.isLogining());
		// the account's cookie request (no auth server here) fails on a background task with a notice:
		// waited for, or it is posted into the start of the next test, before its application exists
		for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof NoticeDialog); i++) {
			// The wait is bounded at 500 rounds of 10 ms, about five seconds, so the test ends
			// even if the notice never appears.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void withNoGoogleAccountTheNoticeTellsWhereToAddOne() {
		PawAndroid.getGoogleAccountDialog(5);
		NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
		// With no account registered, asking for the Google account dialog shows a notice instead
		// of a list.
		assertTrue(((TextView) notice.findViewById(R.id.errordialog_text)).getText().toString().contains("google account"));
	}
}
