/*
 * Names the generated Android resource ids for the bottom tab bar, list rows and empty states, app
 * lists, categories and friend sections. The bottom bar has five numbered tabs, 0 to 4, each with
 * a normal and a selected drawable and a label, and the fields for one tab share its number. All
 * values are read from the app's R class, so a renamed resource breaks compilation here. The
 * account package has its own class also named ResourceIds, so the import decides which holder a
 * caller gets.
 */
package com.nd.commplatform.internal.res;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class ResourceIds {

	/**
	 * Two images per tab, normal and selected; the pair for tab N are the fields with tabN in
	 * their names.
	 */
	public static final class DrawableIds {
		public static final int bottom_bar_tab0_normal = R.drawable.nd_bottom_bar_tab0_normal;
		public static final int bottom_bar_tab0_selected = R.drawable.nd_bottom_bar_tab0_selected;
		public static final int bottom_bar_tab1_normal = R.drawable.nd_bottom_bar_tab1_normal;
		public static final int bottom_bar_tab1_selected = R.drawable.nd_bottom_bar_tab1_selected;
		public static final int bottom_bar_tab2_normal = R.drawable.nd_bottom_bar_tab2_normal;
		public static final int bottom_bar_tab2_selected = R.drawable.nd_bottom_bar_tab2_selected;
		public static final int bottom_bar_tab3_normal = R.drawable.nd_bottom_bar_tab3_normal;
		public static final int bottom_bar_tab3_selected = R.drawable.nd_bottom_bar_tab3_selected;
		public static final int bottom_bar_tab4_normal = R.drawable.nd_bottom_bar_tab4_normal;
		public static final int bottom_bar_tab4_selected = R.drawable.nd_bottom_bar_tab4_selected;
	}

	public static final class LayoutIds {
		/**
		 * The one layout this holder names.
		 */
		public static final int bottom_bar = R.layout.nd_bottom_bar;
	}

	public static final class StringIds {
		/**
		 * Tab labels in tab order 0 to 4, numbered like the drawables above.
		 */
		public static final int bottom_bar_tab0_label = R.string.nd_bottom_bar_tab0_label;
		public static final int bottom_bar_tab1_label = R.string.nd_bottom_bar_tab1_label;
		public static final int bottom_bar_tab2_label = R.string.nd_bottom_bar_tab2_label;
		public static final int bottom_bar_tab3_label = R.string.nd_bottom_bar_tab3_label;
		public static final int bottom_bar_tab4_label = R.string.nd_bottom_bar_tab4_label;
		/**
		 * Text for an empty list.
		 */
		public static final int list_blank_empty = R.string.nd_list_blank_empty;
	}

	/**
	 * Ids grouped by prefix for each screen part: activity_, app_list_, app_property_,
	 * bottom_bar_, category_, friend_section_, list_ and sys_message_.
	 */
	public static final class ViewIds {
		public static final int activity_description = R.id.nd_activity_description;
		public static final int activity_plus_image = R.id.nd_activity_plus_image;
		public static final int activity_subtitle = R.id.nd_activity_subtitle;
		public static final int activity_user_avatar = R.id.nd_activity_user_avatar;
		public static final int activity_user_level = R.id.nd_activity_user_level;
		public static final int activity_user_nickname = R.id.nd_activity_user_nickname;
		public static final int activity_user_vip_icon = R.id.nd_activity_user_vip_icon;
		public static final int app_list_icon = R.id.nd_app_list_icon;
		public static final int app_list_name = R.id.nd_app_list_name;
		public static final int app_list_rating = R.id.nd_app_list_rating;
		public static final int app_list_summary = R.id.nd_app_list_summary;
		public static final int app_property_arrow = R.id.nd_app_property_arrow;
		public static final int app_property_icon = R.id.nd_app_property_icon;
		public static final int app_property_label = R.id.nd_app_property_label;
		/**
		 * The badge tab and the count tab each have their own container, image and text ids.
		 */
		public static final int bottom_bar_badge_tab = R.id.nd_bottom_bar_badge_tab;
		public static final int bottom_bar_badge_tab_image = R.id.nd_bottom_bar_badge_tab_image;
		public static final int bottom_bar_badge_text = R.id.nd_bottom_bar_badge_text;
		public static final int bottom_bar_count_tab = R.id.nd_bottom_bar_count_tab;
		public static final int bottom_bar_count_tab_image = R.id.nd_bottom_bar_count_tab_image;
		public static final int bottom_bar_count_text = R.id.nd_bottom_bar_count_text;
		/**
		 * Per-tab image ids exist only for tabs 0, 1 and 4, while the drawables cover all five
		 * tabs.
		 */
		public static final int bottom_bar_tab0_image = R.id.nd_bottom_bar_tab0_image;
		public static final int bottom_bar_tab1_image = R.id.nd_bottom_bar_tab1_image;
		public static final int bottom_bar_tab4_image = R.id.nd_bottom_bar_tab4_image;
		public static final int bottom_bar_tabs = R.id.nd_bottom_bar_tabs;
		public static final int category_icon = R.id.nd_category_icon;
		public static final int category_title = R.id.nd_category_title;
		public static final int friend_section_header = R.id.nd_friend_section_header;
		public static final int friend_section_title = R.id.nd_friend_section_title;
		public static final int friend_section_user_item = R.id.nd_friend_section_user_item;
		public static final int invite_friend_action = R.id.nd_invite_friend_action;
		public static final int leaderboard_rank = R.id.nd_leaderboard_rank;
		public static final int list_blank_primary_text = R.id.nd_list_blank_primary_text;
		public static final int list_blank_secondary_text = R.id.nd_list_blank_secondary_text;
		public static final int list_footer_progress = R.id.nd_list_footer_progress;
		public static final int list_item_avatar = R.id.nd_list_item_avatar;
		public static final int list_item_info = R.id.nd_list_item_info;
		public static final int list_item_name = R.id.nd_list_item_name;
		public static final int sys_message_app_arrow = R.id.nd_sys_message_app_arrow;
		public static final int sys_message_app_icon = R.id.nd_sys_message_app_icon;
		public static final int sys_message_app_title = R.id.nd_sys_message_app_title;
	}
}
