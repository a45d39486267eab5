/*
 * Checks the SDK's screen navigation under Robolectric. Before each test CommPlatformManager is
 * initialised; a test then starts ModuleActivity or ControlCenterActivity with intent_category and
 * intent_view extras and inspects the ViewNavigator in the activity's controller field. Page
 * changes go through MessageBus and are shown after a delay, so each change is followed by settle,
 * which advances the main looper before the stack or the shown page is checked. MessageBus holds
 * its host statically, so the host is cleared after each test.
 */
package com.nd.commplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.account.AboutPanel;
import com.nd.commplatform.account.AccountLoginView;
import com.nd.commplatform.account.MainMenuView;
import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.AccountPage;
import com.nd.commplatform.account.FriendSearchPage;
import com.nd.commplatform.account.GamePage;
import com.nd.commplatform.account.ResourceIds;
import com.nd.commplatform.account.ViewNavigator;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.widget.BasePage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's screens: the login page in ModuleActivity, the control center's tabs and the page stack.
 * Pending: comes into the build with the pages (they and the frame refer to each other).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void initSdk() {
		LaunchParams params = new LaunchParams();
		params.setContext(RuntimeEnvironment.getApplication());
		params.setRequestCode(100010);
		params.setTag("p91-test-app-key");
		// Init must return 0 before any screen opens. The test that wants an uninitialised SDK
		// undoes it by setting the app id back to 0.
		assertEquals(0, CommPlatformManager.getInstance().request(0, params));
	}

	@After
	public void dropHost() {
		// The host is static state shared across tests, so it is reset here to keep one test's
		// activity from receiving the next test's page calls.
		MessageBus.setHost(null);
	}

	/** Lets the navigator's delayed show run. */
	private static void settle() {
		// idleFor moves the paused main looper's clock forward and runs whatever falls due within
		// those 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The page the current stack entry's SwitchWidget slot shows (the slot's only child). */
	private static BasePage current(Activity activity) {
		ViewNavigator nav = activity instanceof ModuleActivity ? ((ModuleActivity) activity).controller
				: ((ControlCenterActivity) activity).controller;
		BasePage slot = nav.getCurrentView();
		// When the slot has no child, the slot itself is returned, so the type checks work whether
		// or not the page sits inside a slot.
		return slot.getChildCount() == 0 ? slot : (BasePage) slot.getChildAt(0);
	}

	private static <T extends Activity> T start(Class<T> type, int category, int view) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("intent_category", category);
		intent.putExtra("intent_view", view);
		// setup drives create, start and resume, so the navigator has built its first page before
		// settle lets it show.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	@Test
	public void loginOpensTheLoginPageInModuleActivity() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CommPlatformManager.getInstance().login(game, null);
		// login does not open the page itself. It starts ModuleActivity with intent_view 1004, and
		// the test builds that activity from the captured intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1004, next.getIntExtra("intent_view", -1));

		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, next).setup().get();
		settle();
		BasePage page = current(module);
		assertTrue(page instanceof AccountLoginView);
		assertTrue(page.isShown());
		// The login page hides the bottom bar as GONE, unlike the control center's tab pages.
		assertEquals(View.GONE, module.contentWidget.getBottomBar().getVisibility());
	}

	@Test
	public void withoutInitTheActivityAsksForInitAndCloses() {
		// Resetting the app id undoes initSdk, so ModuleActivity finds the SDK uninitialised and
		// is already finishing when setup returns.
		com.nd.commplatform.account.AccountService.getInstance().setAppId(0);
		ActivityController<ModuleActivity> c = Robolectric.buildActivity(ModuleActivity.class).setup();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void bottomBarTabsSwitchPageGroups() {
		ControlCenterActivity center = start(ControlCenterActivity.class, 0, 1);
		assertTrue(current(center) instanceof AccountPage);
		assertEquals(View.VISIBLE, center.contentWidget.getBottomBar().getVisibility());

		// onTabChanged takes the tab left and the tab chosen. Moving from 0 to 1 sets MessageBus's
		// current page id to 1 and shows the friend search page.
		center.contentWidget.onTabChanged(0, 1);
		settle();
		assertEquals(1, MessageBus.getCurrentPageId());
		assertTrue(current(center) instanceof FriendSearchPage);

		center.contentWidget.onTabChanged(1, 3);
		settle();
		assertTrue(current(center) instanceof GamePage);
		// The game page labels itself with the host application's label as the package manager
		// gives it.
		assertEquals(center.getApplicationInfo().loadLabel(center.getPackageManager()).toString(),
				((TextView) current(center).findViewById(ResourceIds.ViewIds.gameLabel)).getText().toString());

		center.contentWidget.onTabChanged(3, 4);
		settle();
		assertTrue(current(center) instanceof MainMenuView);

		// Back to a tab keeps that tab's stack: the same page object is shown again.
		BasePage menu = center.controller.getCurrentView();
		center.contentWidget.onTabChanged(4, 0);
		settle();
		center.contentWidget.onTabChanged(0, 4);
		settle();
		assertTrue(center.controller.getCurrentView() == menu);
	}

	@Test
	public void pagesStackReplaceAndBack() {
		// Opened on view 5, the main menu of tab 4. The two replacePage calls push pages 1119 and
		// 1102 on top of it, and pushed pages hide the bottom bar.
		ControlCenterActivity center = start(ControlCenterActivity.class, 4, 5);
		MessageBus.replacePage(1119, null);
		settle();
		MessageBus.replacePage(1102, null);
		settle();
		assertNotNull(center.controller.findEntry(1119));
		assertNotNull(center.controller.findEntry(1102));
		assertEquals(View.GONE, center.contentWidget.getBottomBar().getVisibility());

		// The back key pops one page; replaceTop pops down to the page named.
		center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertNull(center.controller.findEntry(1102));
		// One back press removes only 1102, and page 1119, an AboutPanel, is shown again.
		assertTrue(current(center) instanceof AboutPanel);
		// replaceTop(5) pops every page above page 5 back to the menu, and the bottom bar becomes
		// visible again with it.
		MessageBus.replaceTop(5, null);
		settle();
		assertTrue(current(center) instanceof MainMenuView);
		assertEquals(View.VISIBLE, center.contentWidget.getBottomBar().getVisibility());

		// Back on the last page of the stack closes the activity.
		center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No settle is needed here, because the finish happens within onKeyDown itself.
		assertTrue(center.isFinishing());
	}

	@Test
	public void closePageTakesAPageOutOfTheMiddleOfTheStack() {
		ControlCenterActivity center = start(ControlCenterActivity.class, 4, 5);
		MessageBus.replacePage(1119, null);
		settle();
		MessageBus.replacePage(1102, null);
		settle();
		// closePage acts at once, with no settle. It removes 1119 from beneath 1102, and 1102
		// stays on the stack.
		MessageBus.closePage(1119);
		assertNull(center.controller.findEntry(1119));
		assertNotNull(center.controller.findEntry(1102));
	}
}
