/*
 * Walks from RegisterActivity to RegisterAgreementActivity and back. Each screen is built from the
 * intent the previous one started, so a typed name survives only if it travels in those intents.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridetra.platform.BridetraTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterAgreementActivityTest extends BridetraTestBase {

	@Test
	public void agreementReturnsToRegisterWithTheFormKept() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, "dk_account_input_edit_register", "player1");
		click(reg, "dk_btn_agreement_licence");
		Intent toAgreement = shadowOf(reg).getNextStartedActivity();
		RegisterAgreementActivity agreement = Robolectric.buildActivity(RegisterAgreementActivity.class, toAgreement)
				.setup().get();
		assertEquals("注册协议", ((TextView) view(agreement, "dk_titlebar_text")).getText().toString());
		// Closing must both finish the agreement screen and start RegisterActivity again.
		click(agreement, "dk_close");
		assertTrue(agreement.isFinishing());
		RegisterActivity back = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(agreement).getNextStartedActivity()).setup().get();
		// The "player1" typed before leaving must reappear in the newly built screen.
		assertEquals("player1", ((TextView) view(back, "dk_account_input_edit_register")).getText().toString());
	}
}
