/*
 * Shares its package with Res but holds only friend-section resources: header and list ids, the
 * header and row layouts, and two hint strings. Both classes resolve to the same R, so any id may
 * be reached through either one.
 */
package com.nd.commplatform.core.ui;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class ResourceIds {

	public static final class IdRes {
		public static final int friendHeaderList = R.id.nd_friend_header_list;
		public static final int friendListBlank = R.id.nd_friend_list_blank;
		public static final int friendSectionSwitcher = R.id.nd_friend_section_switcher;
		public static final int sectionHeaderText = R.id.nd_section_header_text;
	}

	public static final class LayoutRes {
		public static final int friendSectionHeader = R.layout.nd_friend_section_header;
		public static final int friendSectionListItem = R.layout.nd_friend_section_list_item;
	}

	public static final class StringRes {
		/**
		 * blankListHint and emptyListHint name two separate string resources.
		 */
		public static final int blankListHint = R.string.nd_blank_list_hint;
		public static final int emptyListHint = R.string.nd_empty_list_hint;
	}
}
