package com.cyrenor.lucku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.paw.PawAndroid;
import android.view.View;
import android.view.ViewGroup;

import com.cyrenor.fet.LicenseCheckActivity;

import java.time.Duration;

import net.example.marketclient.ClientInstaller;
import com.brarofen.payment.WandoujiaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host, Robolectric, and prints what it shows (README: "Start"):
 * first the launcher, the licence check, with the refusing market client stand-in installed,
 * then the game Activity. Not part of the test run: its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WandoujiaHost wandoujia = WandoujiaHost.install(); // the Wandoujia app, for use_platform "wdj"
		ShadowLog.stream = System.out;
		ClientInstaller.install(RuntimeEnvironment.getApplication());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("== launcher " + launch.getComponent().getClassName()
				+ ", market client installed: the refusing stand-in net.example.marketclient");
		LicenseCheckActivity check = Robolectric.buildActivity(LicenseCheckActivity.class, launch).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			next = shadowOf(check).getNextStartedActivity();
			if (next == null) Thread.sleep(10);
		}
		System.out.println("== licence check ended: " + (next == null ? "no answer"
				: next.getComponent() != null ? "allow(), opened " + next.getComponent().getClassName()
				: Intent.ACTION_VIEW.equals(next.getAction())
						? "dontAllow(MISSING_MARKET_CLIENT), client download page " + next.getDataString()
						: "dontAllow(NO_LICENSE), acquire through the client: " + next + " " + next.getExtras())
				+ (check.isFinishing() ? "; launcher finished" : "; launcher waits"));
		System.out.println("== the tries of the game below start its Activity directly, behind the licence check");
		ActivityController<AndroidThreeKingdomsActivity> game =
				Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		ShadowLog.stream = null;
		System.out.println("== " + game.get().getClass().getName() + " created, started and resumed");
		print(game.get().getWindow().getDecorView().findViewById(android.R.id.content), "");
		System.out.println("platform service: " + PawAndroid.mPlatformService + ", device platform: "
				+ PawAndroid.mPlatformDevice);
		wandoujia.stop();
	}

	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getName() + id
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
