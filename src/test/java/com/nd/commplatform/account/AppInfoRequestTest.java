/*
 * Sends four app requests to the StandInSession server and checks what each one parses from the
 * reply: an update check, an info item, a module list and a product count. Every request reports
 * through a Result, and await returns 0 when it succeeded.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.AppInfo2;
import com.nd.commplatform.entry.LabeledItem;
import com.nd.commplatform.entry.NamedCount;
import com.nd.commplatform.entry.ViewState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Update check (15), app info (19), module list (53) and new product count (54). */
@RunWith(RobolectricTestRunner.class)
public class AppInfoRequestTest extends StandInSession {

	@Test
	public void appRequestsReachTheServiceAndParse() throws Exception {
		Result update = new Result();
		new CheckUpdateRequest().checkUpdate("com.example.game", "15", "7", context, update);
		assertEquals(0, await(update));
		// The parsed name is "7", the third argument passed to the check, and the type is 0.
		assertEquals("7", ((AppInfo2) update.arg).getName());
		assertEquals(0, ((AppInfo2) update.arg).getType());

		Result info = new Result();
		new InfoRequestTask().start(2, "notice-1", context, info);
		assertEquals(0, await(info));
		// The value ends with the type and id that were passed in, "/2/notice-1".
		assertTrue(((LabeledItem) info.arg).getValue().endsWith("/2/notice-1"));

		Result modules = new Result();
		new ModuleListRequest().startRequest(100010, context, modules);
		assertEquals(0, await(modules));
		ViewState first = (ViewState) ((List) modules.arg).get(0);
		// The first module parsed has platform 1 and is visible.
		assertEquals(1, first.getPlatform());
		assertTrue(first.isVisible());

		Result products = new Result();
		new ProductNumRequest().start("0", context, products);
		assertEquals(0, await(products));
		// The product count is 0, with a name that is not empty.
		assertEquals(0, ((NamedCount) products.arg).getCount());
		assertTrue(((NamedCount) products.arg).getName().length() > 0);
	}
}
