/*
 * Runs MessageNotificationService against the inherited session's local server. Before each test
 * every service address is pointed at that server, alice signs in through AccountService, a social
 * command set for her uin holds her messages, and the running tasks are set so that a game
 * activity is on top. The service's first poll falls due after a start delay. poll advances the
 * looper past that delay and then waits in real time for the network answer. getLastMessage and
 * the views held by the shadow window manager then show whether a notice went up.
 */
package com.nd.commplatform.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nd.commplatform.account.AccountService;
import com.nd.commplatform.account.CommandRegistry;
import com.nd.commplatform.account.ServerConfig;
import com.nd.commplatform.account.ServiceType;
import com.nd.commplatform.account.StandInSession;
import com.nd.commplatform.core.account.ResourceIds;
import com.nd.commplatform.server.ServiceCommands;
import com.nd.commplatform.server.SocialCommands;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The new-message notice: while the game is in front and no SDK screen is open, the service polls
 * the stand-in for the new-message counts and shows their sum. Pending: comes into the build with
 * the pages (the service reaches them through MessageBus and PaymentManager).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationServiceTest extends StandInSession {
	/**
	 * Holds alice's messages. It is registered only after sign-in, because it needs her uin.
	 */
	private SocialCommands social;

	@Before
	public void signIn() throws Exception {
		String url = server.url() + "/account";
		// Every service token and the account server get the same URL, so whichever address a
		// command uses, it reaches the commands registered on the server.
		ServiceType.serviceTokenB = ServiceType.serviceTokenD = ServiceType.serviceTokenE = url;
		ServiceType.serviceTokenF = ServiceType.serviceTokenG = ServiceType.serviceTokenJ = url;
		ServerConfig.accountServer = url;
		CommandRegistry.setDisabled(true); // an address list another test loaded would redirect commands
		ServiceCommands.register(server, service);
		Result signIn = new Result() {
		};
		AccountService.getInstance().startInitRequest("alice", "pw", "", true, false, context, signIn);
		// Sign-in must finish with status 0 before service.uin("alice") can be passed to the
		// social commands.
		assertEquals(0, await(signIn));
		social = SocialCommands.register(server, service.uin("alice"));
		// The top task's base activity is a game component, not an SDK screen, which the class
		// comment names as the condition for showing the notice.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context, "com.cyrenor.lucku.AndroidThreeKingdomsActivity");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@After
	public void enableRegistry() {
		// The registry's disabled flag is static, so it is switched back on for whatever test runs
		// next.
		CommandRegistry.setDisabled(false);
	}

	private static List<View> notices(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The notice is added straight to the window manager rather than to an activity's layout,
		// so the shadow's view list is where it can be found.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Runs the poll due after the start delay and waits for its answer. */
	private static void poll() throws InterruptedException {
		// 5000 ms of looper time runs the first poll. Its answer arrives from another thread, so
		// the loop then sleeps 10 ms and drains the looper, up to 500 times (about 5 s), until a
		// message is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		for (int i = 0; i < 500 && MessageNotificationService.getLastMessage() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pollShowsTheNewMessageCountAndHidesItAgain() throws Exception {
		social.addMessage("200", "hello");
		social.addMessage("200", "again");
		ServiceController<MessageNotificationService> service =
				Robolectric.buildService(MessageNotificationService.class).create().startCommand(0, 1);
		poll();
		assertNotNull(MessageNotificationService.getLastMessage());
		shadowOf(Looper.getMainLooper()).idle();
		List<View> shown = notices(service.get());
		assertEquals(1, shown.size());
		TextView text = shown.get(0).findViewById(ResourceIds.ViewIds.messageText);
		// Two messages give a count of 2, which is formatted through the newMessageCount string.
		assertEquals(service.get().getString(ResourceIds.StringIds.newMessageCount, 2), text.getText().toString());

		// Destroying the service clears the last message, and once the looper runs, the notice
		// view is removed.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MessageNotificationService.getLastMessage());
		assertEquals(0, notices(service.get()).size());
	}

	@Test
	public void signedOutStopsPollingWithoutANotice() throws Exception {
		social.addMessage("200", "hello");
		// With nobody signed in, no notice goes up although a message is waiting. The 300 ms sleep
		// and the second idle give any late answer time to land before the checks.
		AccountService.getInstance().logout();
		ServiceController<MessageNotificationService> service =
				Robolectric.buildService(MessageNotificationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MessageNotificationService.getLastMessage());
		assertEquals(0, notices(service.get()).size());
		service.destroy();
	}
}
