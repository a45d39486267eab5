/*
 * Unit tests of PagedResultList fed with PagedResult replies through updateItem. The first checks
 * the loaded count against the total, lookup by absolute position, the next page and the
 * listener's events. The second checks null and failed replies, and how a smaller or larger total
 * clears or keeps the pages held.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paging of list replies: pages by number, loaded count against the total, the next page. */
@RunWith(RobolectricTestRunner.class)
public class PagedResultListTest {

	/** Reply page pageIndex (1-based) with count items "pageIndex-i" and the list's total. */
	private static PagedResult page(int pageIndex, int count, int total) {
		// The total goes in through setPosition, and the page number through NdPagination. For
		// example, page(2, 10, 25) holds "2-0" to "2-9" of a list of 25.
		PagedResult result = new PagedResult();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex);
		result.setPagination(pagination);
		List items = new ArrayList();
		for (int i = 0; i < count; i++) {
			items.add(pageIndex + "-" + i);
		}
		result.setItems(items);
		result.setPosition(total);
		return result;
	}

	@Test
	public void pagesFillTheListUpToTheTotal() {
		PagedResultList list = new PagedResultList();
		final List<String> events = new ArrayList<String>();
		list.setListener(new PagedList.PageListener() {
			@Override
			public void onPageStateChanged(int loadedCount, boolean fullRefresh) {
				events.add(loadedCount + " " + fullRefresh);
			}

			@Override
			public void onPageLoaded(int pageNumber) {
			}
		});

		// updateItem returns the reply's total, 25 here.
		assertEquals(25, list.updateItem(0, page(1, 10, 25)));
		// With one page held the next page is 1; after two pages it is 2 (second test), so the
		// value equals the number of pages held.
		assertEquals(1, list.getNextPage());
		assertEquals("1-3", list.getItemAtPosition(3));
		list.updateItem(0, page(2, 10, 25));
		list.updateItem(0, page(3, 5, 25));

		assertEquals(25, list.getLoadedItemCount());
		assertTrue(list.isComplete());
		assertEquals(-1, list.getNextPage());
		// Position 23 is 10 + 10 + 3, item 3 of the third page.
		assertEquals("3-3", list.getItemAtPosition(23));
		// Position 27 is past the total of 25, so it gives null.
		assertNull(list.getItemAtPosition(27));
		// Only the first reply reports a full refresh; each event carries the count loaded so far.
		assertEquals("[10 true, 20 false, 25 false]", events.toString());
	}

	@Test
	public void errorsDropThePageAndTotalsDecideWhatStays() {
		PagedResultList list = new PagedResultList();
		// A null reply returns NULLTOTALCOUNT.
		assertEquals(PagedList.NULLTOTALCOUNT, list.updateItem(0, null));
		// The request marks page 0 PENDING until a reply arrives.
		list.requestPage(0);
		assertEquals(PagedList.PageState.PENDING, list.getPage(0).state);
		PagedResult failed = page(1, 0, 0);
		failed.setItems(null);
		// A reply with a negative code and no items returns NULLTOTALCOUNT and drops the pending
		// page, so it can be asked for again.
		assertEquals(PagedList.NULLTOTALCOUNT, list.updateItem(-3, failed));
		assertNull(list.getPage(0));

		list.updateItem(0, page(1, 10, 25));
		list.updateItem(0, page(2, 10, 25));
		// a smaller total clears the pages held
		list.updateItem(0, page(1, 10, 12));
		// After the total falls from 25 to 12 only the new first page is held, so position 15 is
		// empty.
		assertEquals(10, list.getLoadedItemCount());
		assertNull(list.getItemAtPosition(15));
		// a larger one keeps them
		list.updateItem(0, page(2, 10, 30));
		assertEquals(30, list.getTotalCount());
		// The total grows from 25 to 30, so the first page stays and the second adds to it: 20
		// loaded, next page 2.
		assertEquals(20, list.getLoadedItemCount());
		assertEquals("1-3", list.getItemAtPosition(3));
		assertEquals(2, list.getNextPage());
	}
}
