package com.cyrenor.lucku;

import android.paw.PawAndroid;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.payment.WandoujiaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host, Robolectric, and prints what it shows (README: "Start").
 * Not part of the test run: its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WandoujiaHost wandoujia = WandoujiaHost.install(); // the Wandoujia app, for use_platform "wdj"
		ShadowLog.stream = System.out;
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
