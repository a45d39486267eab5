/*
 * Gathers the generated Android resource ids for the friend and stranger search screens under
 * short names, grouped by resource kind. Each value is read from the app's R class, so renaming or
 * deleting a resource under res stops this class from compiling instead of failing at run time.
 */
package com.nd.commplatform.internal.account;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class Res {

	/**
	 * Holds just the page background colour.
	 */
	public static final class Colors {
		public static final int page_background = R.color.nd_page_background;
	}

	public static final class DrawableIds {
		public static final int list_item_background = R.drawable.nd_list_item_background;
	}

	/**
	 * Layouts inflated for the search flow and for its list rows, footer and empty view.
	 */
	public static final class LayoutIds {
		public static final int friend_search_page = R.layout.nd_friend_search_page;
		/**
		 * The resource is named nd_list_blankview, spelled differently from this field; search
		 * res/layout for that name, not the field's.
		 */
		public static final int list_blank_view = R.layout.nd_list_blankview;
		public static final int list_footer = R.layout.nd_listview_footer;
		public static final int search_category_page = R.layout.nd_search_category_page;
		public static final int search_condition_page = R.layout.nd_search_condition_page;
		public static final int stranger_list = R.layout.nd_stranger_list;
		public static final int user_list_item = R.layout.nd_user_list_item;
	}

	public static final class StringIds {
		public static final int any_option = R.string.nd_any_option;
		/**
		 * The one entry here whose resource name lacks the nd_ prefix.
		 */
		public static final int cancel = R.string.Cancel;
		public static final int category_nearby = R.string.nd_category_nearby;
		public static final int category_new = R.string.nd_category_new;
		public static final int category_online = R.string.nd_category_online;
		public static final int condition_search = R.string.nd_condition_search;
		public static final int female = R.string.nd_female;
		public static final int friend_search_title = R.string.nd_friend_search_title;
		public static final int male = R.string.nd_male;
		public static final int no_result = R.string.nd_no_result;
		public static final int search = R.string.nd_search;
		public static final int stranger_search = R.string.nd_stranger_search;
	}

	/**
	 * Ids of views inside the layouts above; findViewById returns null for an id the inflated
	 * layout does not hold.
	 */
	public static final class ViewIds {
		public static final int age_range_field = R.id.nd_age_range_field;
		public static final int condition_item = R.id.nd_condition_item;
		public static final int friend_panel = R.id.nd_friend_panel;
		public static final int gender_field = R.id.nd_gender_field;
		public static final int nearby_item = R.id.nd_nearby_item;
		public static final int new_item = R.id.nd_new_item;
		public static final int online_item = R.id.nd_online_item;
		public static final int region_field = R.id.nd_region_field;
		public static final int search_input = R.id.nd_search_input;
	}
}
