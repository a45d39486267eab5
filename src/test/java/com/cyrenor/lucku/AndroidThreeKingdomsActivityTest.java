/*
 * Checks under Robolectric that building and resuming the game Activity fills PawAndroid's static
 * fields, and that the back key reaches the platform's askForExit. The second test replaces
 * PawAndroid.mPlatformService after setup with a PlatformService built around
 * ExitCountingPlatform. The count it checks is therefore only meaningful after setup has run and
 * before anything else swaps the service again.
 */
package com.cyrenor.lucku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.paw.PawAndroid;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidThreeKingdomsActivityTest {

	/** A platform that only counts askForExit, loaded by PlatformService by its name. */
	public static class ExitCountingPlatform extends PlatformServiceBase {
		/**
		 * Static, so every instance and every test shares it; the back-key test sets it to 0 only
		 * after building the service and before pressing back, so earlier calls are not counted.
		 */
		static int exits;
		/**
		 * Takes the same three kinds of argument the test hands to PlatformService and keeps none
		 * of them.
		 */
		public ExitCountingPlatform(PlatformConfig c, Context x, PlatformServiceImplCallback b) {}
		@Override public void askForExit() { exits++; }
		@Override public void platformInAppPurchase(String orderInfo) {}
		@Override public void platformLogin() {}
		@Override public void platformLogout() {}
		@Override public void platformDestroy() {}
	}

	@Test
	public void startBuildsTheGameScreenAndServices() {
		ActivityController<AndroidThreeKingdomsActivity> c =
				Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		assertEquals(c.get(), PawAndroid.mActivity);
		assertNotNull(PawAndroid.mGLView);
		assertNotNull(PawAndroid.mProgressBar);
		assertEquals(View.INVISIBLE, PawAndroid.mKeyBoardLayout.getVisibility());
		assertNotNull(PawAndroid.mPlatformDevice);
		// The platform service and the SNS service must be one and the same object, not two equal
		// ones.
		assertTrue(PawAndroid.mPlatformService == PawAndroid.mPlatformSns);
		assertNotNull(PawAndroid.getAppPath());
	}

	@Test
	public void backAsksThePlatformToExit() {
		ActivityController<AndroidThreeKingdomsActivity> c =
				Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		PlatformConfig config = new PlatformConfig();
		config.platformMainClass = ExitCountingPlatform.class.getName();
		// Overwrites the service that setup built, so the following onKeyDown goes to the counting
		// platform; no callback is given.
		PawAndroid.mPlatformService = new PlatformService(config, c.get(), null);
		ExitCountingPlatform.exits = 0;
		// A true return means the Activity consumed the back key rather than passing it on.
		assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, ExitCountingPlatform.exits);
	}
}
