/*
 * Runs the launch path once and prints what happens instead of asserting. It installs the market
 * client and resolves the package's launcher intent, then builds LicenseCheckActivity from that
 * intent. It then polls until the check starts another activity or the polling rounds run out, and
 * reports which outcome occurred.
 */
package com.cyrenor.lucku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrenor.fet.LicenseCheckActivity;

import java.time.Duration;

import net.example.marketclient.ClientInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host, Robolectric, as a device does, and prints what it shows (README:
 * "Start"): the launcher, the licence check, with the refusing market client stand-in installed, up to
 * the check's outcome. The game opens only behind the check; TryBehindLicenceCheck tries it. Not
 * part of the test run: its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Echoes Android log output to stdout so the check's own log lines appear between the
		// printed results.
		ShadowLog.stream = System.out;
		ClientInstaller.install(RuntimeEnvironment.getApplication());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("== launcher " + launch.getComponent().getClassName()
				+ ", market client installed: the refusing stand-in net.example.marketclient");
		LicenseCheckActivity check = Robolectric.buildActivity(LicenseCheckActivity.class, launch).setup().get();
		Intent next = null;
		// At most 500 rounds, each advancing the main looper's clock by 10 ms, so the check gets
		// about 5 s of looper time before "no answer" is reported.
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			next = shadowOf(check).getNextStartedActivity();
			// The real 10 ms sleep lets work on other threads make progress; it is skipped once an
			// activity has been started.
			if (next == null) Thread.sleep(10);
		}
		// Sorts the outcome: no intent means no answer, an explicit component means the check
		// allowed and opened that class, an ACTION_VIEW intent means a download page, and anything
		// else is reported as a licence request; whether the launcher is finishing is appended.
		System.out.println("== licence check ended: " + (next == null ? "no answer"
				: next.getComponent() != null ? "allow(), opened " + next.getComponent().getClassName()
				: Intent.ACTION_VIEW.equals(next.getAction())
						? "dontAllow(MISSING_MARKET_CLIENT), client download page " + next.getDataString()
						: "dontAllow(NO_LICENSE), acquire through the client: " + next + " " + next.getExtras())
				+ (check.isFinishing() ? "; launcher finished"
						: "; launcher waits for the client's licensed broadcast"));
	}
}
