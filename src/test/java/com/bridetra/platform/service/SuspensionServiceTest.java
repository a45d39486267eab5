/*
 * Tests SuspensionService. It shows a floating view while the app's process is reported in the
 * foreground with its package on the top task, and hides that view when both readings are switched
 * away. device() fakes both readings on the shadow ActivityManager, and floatingViews() reads the
 * views added through the shadow window manager. Other tests check the foreground notification,
 * which opens PrefectureWebActivity for the current session, and check that the service
 * SuspensionServiceHelper starts is stopped again after a_2.a().b(game).
 */
package com.bridetra.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.a_2;
import com.bridetra.platform.account2.PrefectureWebActivity;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuspensionServiceTest extends BridetraTestBase {
	/**
	 * The application and its ActivityManager are shared by all tests, which reconfigure its
	 * shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

	/** The game's process with importance, and the top task's package. */
	private void device(int importance, String topPackage) {
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		proc.processName = app.getPackageName();
		proc.importance = importance;
		// Only one process and one task are ever reported, so each call fully replaces the
		// previous state.
		shadowOf(am).setProcesses(List.of(proc));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the package of the top activity is used; "Top" is an arbitrary class name.
		task.topActivity = new ComponentName(topPackage, "Top");
		shadowOf(am).setTasks(List.of(task));
	}

	private static List<View> floatingViews(Context c) {
		return ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void floatingViewShowsWhileTheGameIsInFront() throws Exception {
		register("player1", "secret1");
		device(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, app.getPackageName());
		ServiceController<SuspensionService> c = Robolectric.buildService(SuspensionService.class).create().startCommand(0, 1);
		try {
			// The view list is fetched once, and the same view is then polled for visibility as
			// the faked state changes.
			List<View> views = floatingViews(c.get());
			assertEquals(1, views.size());
			waitFor(() -> views.get(0).getVisibility() == View.VISIBLE);
			// Going to the background with another app on top must turn the same view GONE.
			device(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "other.app");
			waitFor(() -> views.get(0).getVisibility() == View.GONE);
		} finally {
			// Destroying in finally ends the service even when an assertion fails, so no floating
			// view outlasts the test.
			c.destroy();
		}
		// After destroy the window manager holds no views, which shows that the service removes
		// its view when it ends.
		assertTrue(floatingViews(c.get()).isEmpty());
	}

	@Test
	public void notificationOpensTheGameZone() throws Exception {
		register("player1", "secret1");
		device(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "other.app");
		// The service is only created, not started, and the foreground notification is already
		// posted at that point.
		ServiceController<SuspensionService> c = Robolectric.buildService(SuspensionService.class).create();
		Notification n = shadowOf(c.get()).getLastForegroundNotification();
		// The notification's intent is still used after the service is gone.
		c.destroy();
		Intent zone = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PrefectureWebActivity.class.getName(), zone.getComponent().getClassName());
		PrefectureWebActivity page = Robolectric.buildActivity(PrefectureWebActivity.class, zone).setup().get();
		WebView web = page.findViewById(ResourceUtil.getViewId(page, "dk_web_view_prefecture"));
		String url = shadowOf(web).getLastLoadedUrl();
		// The zone page URL must carry the current session id as usid and game id 7.
		assertTrue(url, url.contains("usid=" + SessionManager.getSession().getCurrentAccount().getSessionId()));
		assertTrue(url, url.contains("gameid=7"));
		// The zone page finishes loading, as a WebView reports it: its content replaces the loading layout.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, page.findViewById(ResourceUtil.getViewId(page, "bookstore_contentview")).getVisibility());
		assertEquals(View.GONE, page.findViewById(ResourceUtil.getViewId(page, "dk_layout_progress_prefecture")).getVisibility());
	}

	@Test
	public void serviceStopsWhenTheSdkEnds() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SuspensionServiceHelper.getInstance().startSuspensionService(game);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SuspensionService.class.getName(), started.getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = started.getComponent();
		// Lists the started component as running on the shadow ActivityManager, so the
		// ActivityManager reports it.
		shadowOf(am).setServices(List.of(running));
		a_2.a().b(game);
		// The stopped component must be the one the helper started.
		assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
	}
}
