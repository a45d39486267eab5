/*
 * Inflates the SDK's list helper layouts with an activity's inflater and drives their states. The
 * blank view switches between a primary and a secondary text, the footer shows or hides its
 * progress, and the description view opens the link found in its text. A fresh activity is built
 * for each test instance, and its shadow records the activities started from it.
 */
package com.nd.commplatform.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.cyrenor.lucku.threekingdoms.uc.R;
import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The blank view and footer of the lists show their states; a description opens its link. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
	/**
	 * The inflater comes from this activity, so the link's intent is recorded on its shadow rather
	 * than on the application's.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LayoutInflater inflater = LayoutInflater.from(activity);

	@Test
	public void blankViewAndFooterShowTheirStates() {
		NdListBlankView blank = (NdListBlankView) inflater.inflate(R.layout.nd_list_blankview, null);
		View primary = blank.findViewById(R.id.nd_list_blank_primary_text);
		View secondary = blank.findViewById(R.id.nd_list_blank_secondary_text);
		// showEmpty(0) shows the primary text with the empty-list string and hides the secondary
		// text as GONE. showSecondary swaps the two.
		blank.showEmpty(0);
		assertEquals(View.VISIBLE, primary.getVisibility());
		assertEquals(View.GONE, secondary.getVisibility());
		assertEquals(activity.getString(R.string.nd_list_blank_empty), ((android.widget.TextView) primary).getText().toString());
		blank.showSecondary(R.string.nd_empty_item_text);
		assertEquals(View.GONE, primary.getVisibility());
		assertEquals("(empty)", ((android.widget.TextView) secondary).getText().toString());

		NdListViewFooter footer = (NdListViewFooter) inflater.inflate(R.layout.nd_listview_footer, null);
		// While not loading, the progress is hidden as INVISIBLE.
		footer.setLoading(false);
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.nd_list_footer_progress).getVisibility());
		footer.setLoading(true);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.nd_list_footer_progress).getVisibility());
	}

	@Test
	public void descriptionWithOneLinkOpensIt() {
		View detail = inflater.inflate(R.layout.nd_activity_detail, null);
		NdActivityDescriptionExtView view = (NdActivityDescriptionExtView) detail.findViewById(R.id.nd_activity_description_view);
		// The text holds one URL among other words. Clicking the text view opens only that URL,
		// cut out of the sentence, through an ACTION_VIEW intent.
		view.setDescriptionText("Prizes at https://example.com/event?id=7 today");
		NdTextView text = (NdTextView) view.findViewById(R.id.nd_activity_description);
		assertEquals("Prizes at https://example.com/event?id=7 today", text.getText().toString());

		text.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/event?id=7", opened.getDataString());
	}
}
