/*
 * Builds NdTitleBar and NdBottomBar directly from the application context and checks them through
 * child views found by R ids. The bottom bar reports tab changes to a TabListener as a from index
 * and a to index, starting from -1 before any tab is chosen. selectTabQuietly moves the selection
 * without telling the listener. Counts are summed into one label, and the badge hides itself after
 * a delay, which the last test reaches by advancing the main looper.
 */
package com.nd.commplatform.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The title bar shows its title and buttons; the bottom bar switches tabs and shows counts. */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void titleBarShowsTitleAndButtons() {
		NdTitleBar bar = new NdTitleBar(context);
		// A one-element array lets the anonymous listener count clicks, because it can only
		// capture effectively final locals.
		final int[] clicks = new int[1];
		bar.setTitle("Friends");
		bar.setLeftButton(true, "Back", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		// Passing false hides the right button as INVISIBLE, which keeps its space, rather than
		// GONE.
		bar.setRightButton(false, "Save", null);

		assertEquals("Friends", ((TextView) bar.findViewById(R.id.nd_title_bar_title)).getText().toString());
		Button left = (Button) bar.findViewById(R.id.nd_title_bar_left_button);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("Back", left.getText().toString());
		left.performClick();
		assertEquals(1, clicks[0]);
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.nd_title_bar_right_button).getVisibility());
	}

	private static int icon(NdBottomBar bar, int imageId) {
		// Reads which drawable resource the icon was created from, which tells the selected image
		// from the normal one.
		return shadowOf(((ImageView) bar.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bottomBarTabsSwitchAndReportTheChange() {
		NdBottomBar bar = new NdBottomBar(context);
		final List<String> changes = new ArrayList<String>();
		bar.setTabListener(new NdBottomBar.TabListener() {
			@Override
			public void onTabChanged(int fromTab, int toTab) {
				changes.add(fromTab + ">" + toTab);
			}
		});
		// The click listener sits on the image's parent, the whole tab, not on the image itself.
		View tab1 = (View) bar.findViewById(R.id.nd_bottom_bar_tab1_image).getParent();
		tab1.performClick();
		tab1.performClick(); // the selected tab again: no change
		// The count tab is tab 2, so this click is reported as 1>2.
		bar.findViewById(R.id.nd_bottom_bar_count_tab).performClick();

		// The first change comes from -1, no tab yet. The repeated click on tab 1 adds nothing.
		assertEquals("[-1>1, 1>2]", changes.toString());
		assertEquals(R.drawable.nd_bottom_bar_tab1_normal, icon(bar, R.id.nd_bottom_bar_tab1_image));
		assertEquals(R.drawable.nd_bottom_bar_tab2_selected, icon(bar, R.id.nd_bottom_bar_count_tab_image));

		// Quiet selection changes the icons as a click would but reports nothing, so the list
		// stays at two changes.
		bar.selectTabQuietly(4);
		assertEquals(2, changes.size());
		assertEquals(R.drawable.nd_bottom_bar_tab4_selected, icon(bar, R.id.nd_bottom_bar_tab4_image));
		assertEquals(R.drawable.nd_bottom_bar_tab2_normal, icon(bar, R.id.nd_bottom_bar_count_tab_image));
	}

	@Test
	public void bottomBarShowsCountSumAndHidesTheBadgeLater() {
		NdBottomBar bar = new NdBottomBar(context);
		TextView count = (TextView) bar.findViewById(R.id.nd_bottom_bar_count_text);
		// The label shows the sum, 3 + 2 = 5. clearPrimary drops the first count and leaves 2, and
		// a sum of 0 hides the label.
		bar.setCounts(3, 2);
		assertEquals("5", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
		bar.clearPrimary();
		assertEquals("2", count.getText().toString());
		bar.setCounts(0, 0);
		assertEquals(View.INVISIBLE, count.getVisibility());

		final List<Boolean> shown = new ArrayList<Boolean>();
		bar.setBadgeListener(new NdBottomBar.BadgeListener() {
			@Override
			public void onBadgeVisibilityChanged(boolean visible) {
				shown.add(visible);
			}
		});
		TextView badge = (TextView) bar.findViewById(R.id.nd_bottom_bar_badge_text);
		bar.selectTabQuietly(3);
		bar.setBadgeCount(4);
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// After 3 s of looper time the badge has hidden itself, and the listener heard the show
		// and then the hide.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals("[true, false]", shown.toString());
	}
}
