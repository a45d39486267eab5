/*
 * Checks that LKAlert keeps at most three alerts open, counted in the static mDialogRef, which is
 * reset before and after the test because it outlives it.
 */
package android.paw.appuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LKAlertTest {

	@Test
	public void atMostThreeAlertsShowAtOnce() {
		Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		LKAlert.mDialogRef = 0;
		// Four alerts are asked for and only three show; the fourth is dropped, not queued, since
		// after one is closed the total shown is four, not five.
		for (int i = 1; i <= 4; i++)
			LKAlert.show("Error", "message " + i);
		assertEquals(3, ShadowDialog.getShownDialogs().size());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the newest alert lowers the count once the main looper has run the
		// click's work, leaving room for one more.
		shadowOf(Looper.getMainLooper()).idle();
		LKAlert.show("Error", "message 5");
		assertEquals(4, ShadowDialog.getShownDialogs().size());
		// The count is back at three: the two still open plus the fifth.
		assertEquals(3, LKAlert.mDialogRef);
		LKAlert.mDialogRef = 0;
	}
}
