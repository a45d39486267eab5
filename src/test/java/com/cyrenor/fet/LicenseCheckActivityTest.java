/*
 * Starts the app as the device launcher would and checks where LicenseCheckActivity sends it.
 * Without the market client installed, it opens the client download page and finishes. With
 * ClientInstaller's client present, the signature check fails, and the activity asks the client to
 * acquire a licence and then waits. The broadcast named in that request starts
 * AndroidThreeKingdomsActivity and finishes the check.
 */
package com.cyrenor.fet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import net.example.marketclient.ClientInstaller;
import net.peltarel.android.licensing.LicenseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckActivityTest {

	@Before
	public void noLicensingUnderWay() {
		// The static flag outlives a single test in the same run, so it is reset before each one.
		LicenseChecker.sdkCancel = false;
	}

	/** Starts the launcher as the device does and waits for the activity it starts. */
	static LicenseCheckActivity launch(Intent[] started) throws InterruptedException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's launcher entry must be LicenseCheckActivity; otherwise the rest of the
		// test would check the wrong screen.
		assertEquals(LicenseCheckActivity.class.getName(), launch.getComponent().getClassName());
		LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class, launch).setup().get();
		// Polls up to 500 times, each pass advancing the main looper by 10 ms of fake time and
		// sleeping 10 ms of real time, so a background check gets about 5 seconds before
		// started[0] is left null. The first started intent is returned through the array, because
		// the method already returns the activity.
		for (int i = 0; i < 500 && started[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			// getNextStartedActivity removes the intent it returns, so later null checks see only
			// activities started after this one.
			started[0] = shadowOf(activity).getNextStartedActivity();
			if (started[0] == null) Thread.sleep(10);
		}
		return activity;
	}

	@Test
	public void withoutMarketClientOpensTheClientDownloadPage() throws Exception {
		Intent[] started = new Intent[1];
		LicenseCheckActivity activity = launch(started);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertTrue(started[0].getDataString().startsWith(
				"http://www.storefront.example/ckserver/download_client?pkg=" + activity.getPackageName()));
		assertTrue(activity.isFinishing());
		// Nothing else is started after the download page.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusingClientIsAskedToAcquireTheLicence() throws Exception {
		ClientInstaller.install(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		LicenseCheckActivity activity = launch(started);
		assertTrue(ShadowLog.getLogsForTag("LicenseValidator").stream()
				.anyMatch(l -> l.msg.equals("verifySignature fail")));
		assertEquals("net.example.marketclient.ACTION.LICENSING", started[0].getAction());
		assertEquals(activity.getPackageName(), started[0].getStringExtra("package_name"));
		assertEquals("com.cyrenor.fet.MISSING_MARKET_CLIENT", started[0].getStringExtra("licensed_broadcast"));
		// The activity stays open, waiting for the licensed broadcast.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void licensedBroadcastStartsTheGame() throws Exception {
		ClientInstaller.install(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		LicenseCheckActivity activity = launch(started);
		// Sends the action the activity named in its request, as the client would after licensing.
		activity.sendBroadcast(new Intent(started[0].getStringExtra("licensed_broadcast")));
		// Idling the main looper delivers the broadcast to the activity's receiver before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AndroidThreeKingdomsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
