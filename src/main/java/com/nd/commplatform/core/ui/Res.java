/*
 * Maps the names the message and friend-section screens use to the app's generated resource ids,
 * grouped by resource kind. Several names differ from the resource they point at, so a change has
 * to follow the R name, not the holder name. The blank-view and footer layouts here hold the same
 * ids as the account holder's list_blank and list_footer.
 */
package com.nd.commplatform.core.ui;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class Res {

	public static final class Colors {
		public static final int action_button_text = R.color.nd_action_button_text;
		/**
		 * Named for the friend section but holds the general page background color id.
		 */
		public static final int friend_section_background = R.color.nd_page_background;
		/**
		 * Same id as the account holder's list_blank_text.
		 */
		public static final int list_blank_color = R.color.nd_list_blank_background;
	}

	public static final class DrawableIds {
		/**
		 * Holds the default achievement icon id.
		 */
		public static final int achievement_icon = R.drawable.nd_achieve_default_icon;
		/**
		 * Holds the positive button background drawable id.
		 */
		public static final int action_button_background = R.drawable.nd_positive_button_background;
		public static final int default_app_icon = R.drawable.nd_default_app_icon;
	}

	public static final class LayoutIds {
		/**
		 * Layouts for the app, system and send message pages, the friend section panel, a plain
		 * list view and a message list row.
		 */
		public static final int app_message_page = R.layout.nd_app_message_page;
		public static final int friend_section_panel = R.layout.nd_friend_section_panel;
		public static final int list_blank_view = R.layout.nd_list_blankview;
		public static final int list_footer = R.layout.nd_listview_footer;
		public static final int list_view = R.layout.nd_list_view;
		public static final int message_list_item = R.layout.nd_message_list_item;
		public static final int send_message_page = R.layout.nd_send_message_page;
		public static final int sys_message_page = R.layout.nd_sys_message_page;
	}

	public static final class StringIds {
		public static final int app_message_empty = R.string.nd_app_message_empty;
		public static final int friend_section_button = R.string.nd_friend_section_button;
		public static final int friend_section_title = R.string.nd_friend_section_title;
		public static final int message_detail_title = R.string.nd_message_detail_title;
		/**
		 * Holds the id of the plain send string.
		 */
		public static final int send_message_button = R.string.nd_send;
		/**
		 * Strings for the send page: missing receiver, success and title.
		 */
		public static final int send_message_no_receiver = R.string.nd_send_message_no_receiver;
		public static final int send_message_success = R.string.nd_send_message_success;
		public static final int send_message_title = R.string.nd_send_message_title;
		public static final int user_message_empty = R.string.nd_user_message_empty;
	}

	public static final class ViewIds {
		/**
		 * View ids inside the message and send message layouts.
		 */
		public static final int message_app_view = R.id.nd_message_app_view;
		public static final int message_buttons = R.id.nd_message_buttons;
		public static final int message_description = R.id.nd_message_description;
		public static final int message_title = R.id.nd_message_title;
		public static final int send_message_content = R.id.nd_send_message_content;
		public static final int send_message_pick_friend = R.id.nd_send_message_pick_friend;
		public static final int send_message_receiver = R.id.nd_send_message_receiver;
	}
}
