/*
 * Starts the game Activity directly under Robolectric and prints its view tree and the classes of
 * the services that setup stored in PawAndroid. Each service is read by reflection, together with
 * the class of its mServiceImpl field when it declares one. Nothing is asserted; the output is for
 * reading.
 */
package com.cyrenor.lucku;

import android.paw.PawAndroid;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.payment.WandoujiaHost;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A try of the game behind the licence check (README: "Start"), which nothing passes here: starts
 * the game Activity directly, as the tests do, and prints its views and the classes of the services
 * it built. Not part of the test run: its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class TryBehindLicenceCheck {

	@Test
	public void tryTheGame() throws Exception {
		// Installed before the Activity is built so the app is present while setup chooses its
		// platform; it is stopped at the very end.
		WandoujiaHost wandoujia = WandoujiaHost.install(); // the Wandoujia app, for use_platform "wdj"
		ShadowLog.stream = System.out;
		System.out.println("== a try behind the licence check: the game Activity started directly");
		ActivityController<AndroidThreeKingdomsActivity> game =
				Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		// Turns off the log echo after setup so only the view tree and the service list follow.
		ShadowLog.stream = null;
		System.out.println("== " + game.get().getClass().getName() + " created, started and resumed");
		print(game.get().getWindow().getDecorView().findViewById(android.R.id.content), "");
		System.out.println("== services built");
		// Static field names of PawAndroid; a name the class does not declare prints "none",
		// because field returns null for it.
		for (String name : new String[] { "mPlatformService", "mPlatformDevice", "mSoundService", "mPushService",
				"mAnlyticService" }) {
			Object service = field(PawAndroid.class, null, name);
			// A second reflective step into the service object; getDeclaredField sees only fields
			// declared by that exact class, so an inherited mServiceImpl is not found and nothing
			// is printed after the arrow.
			Object impl = service == null ? null : field(service.getClass(), service, "mServiceImpl");
			System.out.println(name + ": " + (service == null ? "none" : service.getClass().getName())
					+ (impl == null ? "" : " -> " + impl.getClass().getName()));
		}
		wandoujia.stop();
	}

	/** The field's value, null where the class has no such field. */
	private static Object field(Class<?> type, Object owner, String name) throws IllegalAccessException {
		// A null owner works here because the fields read through PawAndroid are static;
		// IllegalAccessException is passed on to the caller.
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Prints the tree depth-first, parent before children, indenting two spaces per level. An id
	 * is shown by its resource entry name. Any visibility other than VISIBLE, whether INVISIBLE or
	 * GONE, is marked hidden.
	 */
	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getName() + id
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
