/*
 * Tests the AccountService facade against the test server: cached auto-login, the friend cache,
 * friend commands and the app update. signUp points every service address at the server, adds
 * alice and clears login state. stopFriends stops the friend cache, whose loads run on a worker
 * thread. Results arrive through callbacks that are posted back, so waitFor sleeps and then drains
 * the main looper before it checks again. Most tests first sign in once by password so that a
 * stored sign exists, then log in through the cache.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.download.DownloadService;
import com.nd.commplatform.download.UpdateNotifyReceiver;
import com.nd.commplatform.entry.AppInfo2;
import com.nd.commplatform.entry.AuthToken;
import com.nd.commplatform.entry.LoginCredentials;
import com.nd.commplatform.entry.NamedCounter;
import com.nd.commplatform.server.AccountCommands;
import com.nd.commplatform.server.ServiceCommands;
import com.nd.commplatform.server.SocialCommands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AccountService facade's jobs: cached auto-login, the friend cache (with friend note 305, delete
 * 307 and command tag 451), the app update.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends StandInSession {
	/**
	 * Server commands used to publish an app update for the update test.
	 */
	private ServiceCommands updates;
	/**
	 * alice's uin as the server assigned it; friend files and social commands are keyed by it.
	 */
	private String uin;

	@Before
	public void signUp() throws Exception {
		String url = server.url() + "/account";
		// All four service tokens and the account server point at the same path, so no request
		// leaves the test server.
		ServiceType.serviceTokenB = ServiceType.serviceTokenD = ServiceType.serviceTokenE = ServiceType.serviceTokenF = url;
		ServerConfig.accountServer = url;
		CommandRegistry.setDisabled(true); // an address list another test loaded would redirect commands
		uin = service.addAccount("1", "alice", "pw");
		updates = ServiceCommands.register(server, service);
		// Clears the in-memory login and the session state so a sign-in from an earlier test does
		// not carry over.
		LoginPrefs.session = null;
		SessionState2.reset();
	}

	@After
	public void stopFriends() {
		// Without this, a friend load still running could write into the next test.
		FriendCache.getInstance().stop();
		CommandRegistry.setDisabled(false);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of a 10 ms sleep followed by draining the main looper, about 5 s in
		// all; the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Signs alice in by password (which stores her auto-login sign) and out again. */
	private void signInOnce() throws InterruptedException {
		Result result = new Result();
		LoginCredentials alice = new LoginCredentials();
		alice.setUsername("alice");
		alice.setPassword("pw");
		alice.setRememberMe(true);
		// A true return means the login request was sent; remembering the login is what stores the
		// sign.
		assertTrue(AccountService.getInstance().loginWithListener(alice, context, result, null));
		assertEquals(0, await(result));
		// Logging out leaves the stored sign in place, which is what loginCached uses next.
		AccountService.getInstance().logout();
		assertFalse(AccountService.getInstance().isLoggedIn());
	}

	private int loginCached() throws InterruptedException {
		Result result = new Result();
		// loginCached returns false when it sends nothing, as with no stored sign; the code comes
		// from the callback.
		assertTrue(AccountService.getInstance().loginCached(context, result, null));
		return await(result);
	}

	@Test
	public void cachedLoginSignsInWithTheStoredSign() throws Exception {
		signInOnce();
		assertTrue(AccountService.getInstance().isAutoLoginEnabled(context));
		assertEquals(0, loginCached());
		assertTrue(AccountService.getInstance().isLoggedIn());
		// The channel id after a cached login is alice's uin.
		assertEquals(uin, AccountService.getInstance().getChannelId());
	}

	@Test
	public void theLoginStoredInTheSdkFolderOutlastsTheAppsPreferences() throws Exception {
		signInOnce();
		// Both the saved name and the in-memory session are cleared; the account info must still
		// name alice with auto-login on, so it is read from another store.
		LoginPrefs.saveUserName(context, null);
		LoginPrefs.session = null;
		LoginCredentials saved = AccountService.getInstance().getAccountInfo(context);
		assertEquals("alice", saved.getUsername());
		assertTrue(saved.isAutoLogin());
	}

	@Test
	public void cachedLoginNeedsAStoredSignAndOneTheServerKnows() throws Exception {
		LoginPrefs.saveUserName(context, "alice");
		LoginPrefs.saveAutoLogin(context, true);
		LoginPrefs.loadLoginState(context);
		// A name and auto-login flag without a sign make loginCached return false at once.
		assertFalse(AccountService.getInstance().loginCached(context, new Result(), null));

		// A sign the server does not know is refused with the negated WRONG_PASSWORD code.
		LoginPrefs.saveAutoLoginSign(context, "forged");
		LoginPrefs.loadLoginState(context);
		assertEquals(-AccountCommands.WRONG_PASSWORD, loginCached());
		assertFalse(AccountService.getInstance().isLoggedIn());
	}

	@Test
	public void friendListComesFromTheCacheThenFromTheServer() throws Exception {
		// The cache file is written under friend/<uin> before signing in, holding one friend,
		// 20001.
		File cached = new File(BitmapUtil.getSdkDirectory(), "friend/" + uin);
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write("[{\"Uin\":\"20001\",\"Comment\":\"carol\"}]".getBytes("UTF-8"));
		}
		final List<String> seen = new ArrayList<String>();
		FriendCacheObserver observer = new FriendCacheObserver() {
			@Override
			public void onDataUpdated(List friends) {
				synchronized (seen) {
					seen.add(((CopyableUserInfo) friends.get(0)).getUserName());
				}
			}
		};
		signInOnce();
		assertEquals(0, loginCached()); // the server has no friend list yet: the cached one stays
		AccountService.getInstance().addListener(observer);
		// 20001 can only come from the file, since the server has no friends yet.
		waitFor(() -> AccountService.getInstance().getBuyInfo("20001") != null);

		// From here the server has a friend list, bob (20002), and loading it replaces the cached
		// one.
		SocialCommands social = SocialCommands.register(server, uin);
		social.addUser("20002", "bob", 1);
		social.addFriend(uin, "20002");
		FriendCache.getInstance().requestLoad(context, "20002");
		waitFor(() -> AccountService.getInstance().getBuyInfo("20002") != null);
		// Only one friend remains, so the server list replaced the cached one rather than being
		// merged into it.
		assertEquals(1, AccountService.getInstance().getBuyInfoCount());
		assertEquals("bob", AccountService.getInstance().getBuyInfo("20002").getExtra());
		waitFor(() -> { // getBuyInfo reads a cache told on the worker thread; this observer hears on the main looper after it
			synchronized (seen) {
				return "20002".equals(seen.get(seen.size() - 1));
			}
		});
		waitFor(() -> { // a load still running may be rewriting the cache file
			try {
				return new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("20002");
			} catch (IOException e) {
				return false;
			}
		});
	}

	@Test
	public void friendNoteReloadsTheFriendAndDeleteDropsIt() throws Exception {
		signInOnce();
		assertEquals(0, loginCached());
		SocialCommands social = SocialCommands.register(server, uin);
		social.addUser("20002", "bob", 1);
		social.addFriend(uin, "20002");
		Result note = new Result();
		// A note returns a NamedCounter with count 1 and then shows in place of the friend's name
		// in the cache.
		AccountService.getInstance().setFriendNote("20002", "Bobby", context, note);
		assertEquals(0, await(note));
		assertEquals(1, ((NamedCounter) note.arg).getCount());
		waitFor(() -> AccountService.getInstance().getBuyInfo("20002") != null
				&& "Bobby".equals(AccountService.getInstance().getBuyInfo("20002").getExtra()));

		Result delete = new Result();
		AccountService.getInstance().deleteFriend("20002", context, delete);
		assertEquals(0, await(delete));
		// Deleting the friend drops it from the cache; the drop is asynchronous.
		waitFor(() -> AccountService.getInstance().getBuyInfo("20002") == null);
	}

	@Test
	public void socialCommandsAnswerForTheTicketsUserUntilLogout() throws Exception {
		signInOnce();
		assertEquals(0, loginCached());
		// Registered for "100" instead of alice's uin; the load still has to succeed.
		SocialCommands social = SocialCommands.register(server, "100");
		social.addUser("20002", "bob", 1);
		social.addFriend(uin, "20002");
		FriendCache.getInstance().requestLoad(context, "20002");
		waitFor(() -> AccountService.getInstance().getBuyInfo("20002") != null);

		Result logout = new Result();
		AccountService.getInstance().logoutWithCallback(context, logout);
		assertEquals(0, await(logout));
		Result status = new Result();
		AccountService.getInstance().queryAccountStatus(context, status);
		// After logoutWithCallback, the status request reports NOT_LOGGED_IN, negated.
		assertEquals(-AccountCommands.NOT_LOGGED_IN, await(status));
	}

	@Test
	public void commandTagAddingAFriendLoadsItIntoTheCache() throws Exception {
		signInOnce();
		assertEquals(0, loginCached());
		SocialCommands.register(server, uin).addUser("20003", "carl", 1);
		Result tag = new Result();
		// The tag request returns an AuthToken whose token is "0", and the user it names then
		// appears in the cache.
		AccountService.getInstance().requestByTag("101|1|x|20003", context, tag);
		assertEquals(0, await(tag));
		assertEquals("0", ((AuthToken) tag.arg).getToken());
		waitFor(() -> AccountService.getInstance().getBuyInfo("20003") != null);
	}

	@Test
	public void updateIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "PK-update-package".getBytes("UTF-8");
		// Publishes version "2.0" with these bytes as the package the download has to fetch.
		updates.publishUpdate("2.0", false, apk);
		Result check = new Result();
		AccountService.getInstance().requestAppVersion(context, check);
		assertEquals(0, await(check));
		AppInfo2 info = (AppInfo2) check.arg;
		assertEquals(2, info.getType());

		Application app = (Application) context.getApplicationContext();
		// startDownload only asks for DownloadService; Robolectric does not run it, so the test
		// builds the service from the captured intent and runs its start command.
		DownloadLauncher.startDownload(info.getDescription(), info.getUrl(), info.getName(), info.getStatus(), context);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifyId extra picks the notification; the download is done when its content intent
		// carries nd2downfinishFlag set to true.
		int id = start.getIntExtra("notifyId", 0);
		waitFor(() -> {
			Notification n = shadowOf(notifications).getNotification(id);
			return n != null && shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("nd2downfinishFlag", false);
		});
		Intent tap = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
		// Delivers the notification tap straight to the receiver, which must start an installer
		// for a package file whose bytes equal the published ones.
		new UpdateNotifyReceiver().onReceive(context, tap);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
