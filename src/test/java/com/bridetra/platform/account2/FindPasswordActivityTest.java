/*
 * Exercises the password recovery screen with a user name passed in the "user_name" extra; find()
 * presses the commit button. A known user without a bound phone is handed on to HintDialogActivity
 * and the screen finishes. An unknown name only raises a toast and leaves the screen open.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridetra.platform.BridetraTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends BridetraTestBase {

	private FindPasswordActivity find(String name) {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				new Intent().putExtra("user_name", name)).setup().get();
		click(find, "dk_btn_commit");
		return find;
	}

	@Test
	public void userWithoutPhoneIsSentToTheHotline() throws Exception {
		register("player1", "secret1");
		FindPasswordActivity find = find("player1");
		// The lookup is asynchronous, so the test waits for the activity to finish before reading
		// the intent it started.
		waitFor(() -> find.isFinishing());
		Intent hint = shadowOf(find).getNextStartedActivity();
		assertEquals(HintDialogActivity.class.getName(), hint.getComponent().getClassName());
		// The default passed here is true, so this passes only if the extra is explicitly set to
		// false.
		assertFalse(hint.getBooleanExtra("if_bind_phone", true));
		assertTrue(hint.getStringExtra("hint_msg").contains("客服电话"));
	}

	@Test
	public void unknownUserStaysOnTheScreen() throws Exception {
		FindPasswordActivity find = find("nobody1");
		waitFor(() -> "用户名不存在,请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());
	}
}
