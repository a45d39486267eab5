/*
 * Opens HintDialogActivity with a message and the "if_bind_phone" flag, then clicks buttons on the
 * dialog it shows. With a bound phone, the OK button returns to LoginActivity. Without one, the
 * left button places a call to the hotline, after which the activity also returns to
 * LoginActivity.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.p.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HintDialogActivityTest extends BridetraTestBase {

	private HintDialogActivity open(boolean boundPhone) throws Exception {
		HintDialogActivity h = Robolectric.buildActivity(HintDialogActivity.class,
				new Intent().putExtra("hint_msg", "hint").putExtra("if_bind_phone", boundPhone)).setup().get();
		// The dialog appears asynchronously after setup, and ShadowDialog.getLatestDialog() stays
		// null until then.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return h;
	}

	/**
	 * Looks views up in the dialog rather than the activity, because the buttons belong to the
	 * dialog's layout.
	 */
	private static void click(Dialog d, String name) {
		d.findViewById(ResourceUtil.getViewId(d.getContext(), name)).performClick();
	}

	@Test
	public void boundPhoneHintLeadsBackToLogin() throws Exception {
		HintDialogActivity h = open(true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("hint", ((TextView) d.findViewById(ResourceUtil.getViewId(h, "dk_dialog_text"))).getText().toString());
		click(d, "dk_button_ok");
		assertTrue(h.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noPhoneHintCallsTheHotline() throws Exception {
		HintDialogActivity h = open(false);
		click(ShadowDialog.getLatestDialog(), "dk_button_left");
		// Started activities are read in order: the call intent comes first, and the LoginActivity
		// intent comes once the activity finishes.
		Intent call = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000-000-000", call.getDataString());
		waitFor(() -> h.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}
}
