/*
 * Base class for the page tests. Before each test it registers the pay, social and service command
 * handlers on the server inherited from StandInSession, and signs that server in. It then points
 * every ServiceType address and both web URLs at the same server, clears ErrorLogger and builds a
 * plain Robolectric activity to host pages. Tests open pages through open(), which records them so
 * that the @After step can notify each one closed before stopping FriendCache and clearing the
 * MessageBus host. The remaining helpers drive the main looper and walk view trees depth-first to
 * read lists, words and controls.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.activity.ControlCenterActivity;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.server.PayCommands;
import com.nd.commplatform.server.ServiceCommands;
import com.nd.commplatform.server.SocialCommands;
import com.nd.commplatform.widget.BasePage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Base of the page tests: the stand-in services and pages opened through ViewFactory. */
public abstract class PageHarness extends StandInSession {
	/**
	 * Registered again before every test; ProfilePagesTest replaces social with one registered for
	 * its signed-in user.
	 */
	protected PayCommands pay;
	protected SocialCommands social;
	protected Activity activity;

	@Before
	public void startPages() {
		pay = PayCommands.register(server);
		social = SocialCommands.register(server, "100");
		// The social handlers above are registered for the same user id "100" that the server is
		// signed in as here.
		server.signIn(SessionState2.loginTicket, "100"); // until a test logs an account in
		ServiceCommands.register(server, service);
		// Every service token and the account server share serviceTokenA, so each command reaches
		// this one server whatever service it names.
		ServerConfig.accountServer = ServiceType.serviceTokenA;
		ServiceType.serviceTokenB = ServiceType.serviceTokenD = ServiceType.serviceTokenE = ServiceType.serviceTokenA;
		ServiceType.serviceTokenF = ServiceType.serviceTokenG = ServiceType.serviceTokenJ = ServiceType.serviceTokenA;
		// Both web pages live under the server's own URL, so webPage() can fetch what a web view
		// loaded.
		ServiceType.userCenterUrl = server.url() + "/web/usercenter";
		ServiceType.webRechargeUrl = server.url() + "/web/webrecharge";
		// Cleared so that a result code left by an earlier test cannot satisfy a wait on
		// ErrorLogger in this one.
		ErrorLogger.clearAll();
		// setup() runs create, start and resume, so pages built on this activity see a resumed
		// host.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Only pages made by open() are listed; pages the control center shows through center() are
	 * not notified by stopFriends.
	 */
	private final List<BasePage> opened = new ArrayList<BasePage>();

	@BeforeClass
	public static void ignoreAddressList() {
		CommandRegistry.setDisabled(true); // an address list another test or SDK init loaded would redirect commands
	}

	@AfterClass
	public static void useAddressList() {
		// Re-enables the registry once the class is done, so later test classes see it as usual.
		CommandRegistry.setDisabled(false);
	}

	@After
	public void stopFriends() {
		for (BasePage page : opened)
			page.notifyState(1); // closed, as the navigator closes a page: a request still running answers nothing later
		// Stopped and the host cleared after every test; after this, shown() needs a new center()
		// call, because MessageBus.host is null.
		FriendCache.getInstance().stop();
		MessageBus.setHost(null);
	}

	/** Initialises the SDK as the game does before its login (it clears the session). */
	protected void initSdk() {
		LaunchParams params = new LaunchParams();
		params.setContext(context);
		params.setRequestCode(100010);
		params.setTag("p91-test-app-key");
		// request(0, params) must return 0; the context, request code and tag are passed as given.
		assertEquals(0, CommPlatformManager.getInstance().request(0, params));
	}

	/** Types name and password into the login page (1004) and taps login, as the user does. */
	protected BasePage logIn(String name, String password) {
		// The page is built and loaded before typing. Only the click idles, so the login handler
		// runs with both fields already set.
		BasePage page = open(1004);
		type(page, ResourceIds.ViewIds.account, name);
		type(page, ResourceIds.ViewIds.password, password);
		click(page, ResourceIds.ViewIds.login);
		return page;
	}

	/** After SDK init, signs a user with no phone in on the login page, up to the phone prompt of a first login. */
	protected void signIn(String name, String password) throws InterruptedException {
		initSdk();
		// listFiles() returns null when the directory is missing; the loop guard then deletes
		// nothing.
		File[] bindStates = new File(Environment.getExternalStorageDirectory(), "ndcommplatform/bind").listFiles();
		for (int i = 0; bindStates != null && i < bindStates.length; i++)
			bindStates[i].delete(); // no earlier login on this device
		logIn(name, password);
		// Waits up to about 5 seconds for page 1007 to be registered on MessageBus.
		waitFor(() -> MessageBus.getPage(1007) != null);
	}

	/** Starts the control center as the SDK opens it, on page view of tab category. */
	protected Activity center(int category, int view) {
		// Extras as ControlCenterActivity reads them; for example, center(4, 5) asks for category
		// 4 and view 5.
		Intent intent = new Intent(context, ControlCenterActivity.class).putExtra("intent_category", category)
				.putExtra("intent_view", view);
		return Robolectric.buildActivity(ControlCenterActivity.class, intent).setup().get();
	}

	/** The page the control center shows, after its delayed show ran (the stack slot's only child). */
	protected static BasePage shown() {
		// idleFor moves the looper clock 50 ms ahead, so posts delayed by up to that much also
		// run, which a plain idle() would not do.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		BasePage slot = MessageBus.host.getCurrentView();
		// An empty slot is returned itself; otherwise its single child is cast to BasePage.
		return slot.getChildCount() == 0 ? slot : (BasePage) slot.getChildAt(0);
	}

	/** The page a user reaches under pageId, built and loaded. */
	@SuppressWarnings("unchecked")
	protected <T extends BasePage> T open(int pageId) {
		// Recorded before building so that stopFriends still closes the page if a later step
		// fails.
		BasePage page = ViewFactory.createPage(activity, pageId);
		opened.add(page);
		// The layout must exist before reload(true, 0) fills it. The idle only runs main-thread
		// tasks, so replies fetched on other threads still need waitFor.
		page.buildLayout();
		page.reload(true, 0);
		idle();
		return (T) page;
	}

	protected static void idle() {
		// Runs only tasks that are due now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling each time (about 5 s), then asserts the
	 * condition once more so that a timeout fails the test.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Only sets the text; nothing is idled, so text watchers' posted work waits for the next idle.
	 */
	protected static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/**
	 * Idles after the click so the handler's posted work runs before the caller checks the result.
	 */
	protected static void click(View page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/** The items the first list of view shows, read from its paged list as the list's controller reads them. */
	protected static List<Object> items(View view) {
		// A ListView yields the items of its adapter's PagedList, read at positions 0 to
		// getCount()-1. Other groups are searched child by child until one subtree yields items. A
		// leaf view yields an empty list.
		List<Object> items = new ArrayList<Object>();
		if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
			// Header and footer views wrap the adapter; unwrapping keeps their rows out of the
			// count.
			if (adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				items.add(((PagedList) ReflectionHelpers.getField(ReflectionHelpers.getField(adapter, "this$0"), "pager")).getItemAtPosition(i));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount() && items.isEmpty(); i++)
				items.addAll(items(((ViewGroup) view).getChildAt(i)));
		}
		return items;
	}

	/** The words (text, else hint) of the visible text views under view, each followed by "|". */
	protected static String words(View view) {
		StringBuilder words = new StringBuilder();
		// An invisible view contributes nothing, nor does anything under it.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint. For example, a group holding the label "Name" and
			// an empty input with the hint "nick" gives "Name|nick|".
			CharSequence word = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (word != null && word.length() > 0)
				words.append(word).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			words.append(words(((ViewGroup) view).getChildAt(i)));
		return words.toString();
	}

	/** How many visible inputs, buttons and tappable rows under view carry no word. */
	protected static int wordless(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return 0;
		// A control is any EditText, or a clickable TextView or ViewGroup. It counts when neither
		// it nor any view below it shows a word. Children are counted too, so a wordless clickable
		// row holding a wordless button counts 2.
		boolean control = view instanceof EditText || view.isClickable() && (view instanceof TextView || view instanceof ViewGroup);
		int count = control && words(view).isEmpty() ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			count += wordless(((ViewGroup) view).getChildAt(i));
		return count;
	}

	/** The first list view holds. */
	protected static ListView list(View view) {
		// Pre-order search: the view itself first, then each child's subtree, stopping at the
		// first hit; null when there is no list.
		ListView found = view instanceof ListView ? (ListView) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = list(((ViewGroup) view).getChildAt(i));
		return found;
	}

	/** Taps the first row of the first list under view, where its list controller takes the tap. */
	protected static void tapFirstRow(View view) {
		ListView list = list(view);
		((ViewGroup) list.getChildAt(list.getHeaderViewsCount())).getChildAt(0).performClick();
		idle();
	}

	/** The page that the web view of holder (its field webView) loaded, fetched from the stand-in. */
	protected static String webPage(Object holder) throws IOException {
		WebView web = ReflectionHelpers.getField(holder, "webView");
		// Reads the URL the shadow web view last loaded and downloads it as UTF-8. The page must
		// be served by the server's web paths set in startPages.
		return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Taps the top bar's action of a page (its clickListener). */
	protected static void submit(BasePage page) {
		((View.OnClickListener) ReflectionHelpers.getField(page, "clickListener")).onClick(page);
		idle();
	}
}
