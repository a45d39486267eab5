package com.nd.commplatform.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.server.PayCommands;
import com.nd.commplatform.server.ServiceCommands;
import com.nd.commplatform.server.SocialCommands;
import com.nd.commplatform.widget.BasePage;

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
	protected PayCommands pay;
	protected SocialCommands social;
	protected Activity activity;

	@Before
	public void startPages() {
		pay = PayCommands.register(server);
		social = SocialCommands.register(server, "100");
		server.signIn(SessionState2.loginTicket, "100"); // until a test logs an account in
		ServiceCommands.register(server, service);
		ServerConfig.accountServer = ServiceType.serviceTokenA;
		ServiceType.serviceTokenB = ServiceType.serviceTokenD = ServiceType.serviceTokenE = ServiceType.serviceTokenA;
		ServiceType.serviceTokenF = ServiceType.serviceTokenG = ServiceType.serviceTokenJ = ServiceType.serviceTokenA;
		ErrorLogger.clearAll();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@BeforeClass
	public static void ignoreAddressList() {
		CommandRegistry.setDisabled(true); // an address list another test or SDK init loaded would redirect commands
	}

	@AfterClass
	public static void useAddressList() {
		CommandRegistry.setDisabled(false);
	}

	@After
	public void stopFriends() {
		FriendCache.getInstance().stop();
	}

	/** The page a user reaches under pageId, built and loaded. */
	@SuppressWarnings("unchecked")
	protected <T extends BasePage> T open(int pageId) {
		BasePage page = ViewFactory.createPage(activity, pageId);
		page.buildLayout();
		page.reload(true, 0);
		idle();
		return (T) page;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	protected static void click(View page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/** The items the first list of view shows, read from its paged list as the list's controller reads them. */
	protected static List<Object> items(View view) {
		List<Object> items = new ArrayList<Object>();
		if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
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

	/** Taps the top bar's action of a page (its clickListener). */
	protected static void submit(BasePage page) {
		((View.OnClickListener) ReflectionHelpers.getField(page, "clickListener")).onClick(page);
		idle();
	}
}
