/*
 * Checks that row holders and binders copy a bean's fields into their views and reset them.
 * RecordHolder fills a SummaryView through RecordItemBinder, and clear puts back the empty text.
 * ActivityDescriptionBinder takes header and body from an ActivityDescription, and
 * MessageRecordItemHolder switches a message row between editor and text modes.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyrenor.lucku.threekingdoms.uc.R;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;
import com.nd.commplatform.widget.NdMessageRecordListItem;
import com.nd.commplatform.widget.SummaryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Row holders and binders put a bean into their row views and clear them again. */
@RunWith(RobolectricTestRunner.class)
public class ListHoldersTest {
	/**
	 * JUnit makes a new test instance per test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void payRecordRowShowsTheRecordAndClears() {
		RecordHolder holder = new RecordHolder(new SummaryView(activity), new RecordItemBinder());
		NdPayRecord record = new NdPayRecord();
		record.setPrice(5);
		record.setCurrency("coins");
		record.setStatus("paid ok");
		// bind sets a fixed label as the name, the price after Amount: with two decimals (5 gives
		// 5.00), the currency as the count, and the status with its space turned into a line
		// break.
		holder.bind(record);
		assertEquals("Payment record", holder.view.nameView.getText().toString());
		assertEquals("Amount: 5.00", holder.view.priceView.getText().toString());
		assertEquals("coins", holder.view.countView.getText().toString());
		assertEquals("paid\nok", holder.view.statusView.getText().toString());

		// clear puts the empty-item string in the name and blanks the status.
		holder.clear();
		assertEquals(activity.getString(R.string.nd_empty_item_text), holder.view.nameView.getText().toString());
		assertEquals("", holder.view.statusView.getText().toString());
	}

	@Test
	public void descriptionAndMessageRecordRowsShowTheirText() {
		View detail = LayoutInflater.from(activity).inflate(R.layout.nd_activity_detail, null);
		NdActivityDescriptionExtView view = (NdActivityDescriptionExtView) detail.findViewById(R.id.nd_activity_description_view);
		// An anonymous ActivityDescription built with null gives a fixed header and body, so the
		// binder is checked without real activity data.
		new ActivityDescriptionBinder(view, new ActivityDescription(null) {
			@Override
			protected String getHeader() {
				return "Double gold";
			}

			@Override
			protected String getBody() {
				return "All weekend";
			}
		}).bindData();
		// The header goes to the nd_activity_description text view and the body to subtitleView.
		assertEquals("Double gold", ((android.widget.TextView) view.findViewById(R.id.nd_activity_description)).getText().toString());
		assertEquals("All weekend", view.subtitleView.getText().toString());

		NdMessageRecordListItem item = (NdMessageRecordListItem) LayoutInflater.from(activity).inflate(R.layout.nd_message_record_item, null);
		MessageRecordItemHolder record = new MessageRecordItemHolder(item);
		// Editor mode hides the time and shows the draft in contentView; text mode does the
		// reverse, showing the time and hiding the content.
		record.showAsEditor("draft");
		assertEquals(View.GONE, item.timeView.getVisibility());
		assertEquals("draft", item.contentView.getText().toString());
		record.showAsText("10:20");
		assertEquals(View.VISIBLE, item.timeView.getVisibility());
		assertEquals(View.GONE, item.contentView.getVisibility());
		assertEquals("10:20", item.timeView.getText().toString());
	}
}
