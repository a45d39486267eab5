/*
 * Maps the snake_case names used by the account screens to the app's generated resource ids,
 * grouped by resource kind. Layouts are spread over LayoutIds and LayoutRes, and strings over
 * StringIds and StringRes, and both groups of each pair hold plain ids of the same kind. A holder
 * name and its R name often differ, so trace a resource by the R name on the right, not by the
 * holder name.
 */
package com.nd.commplatform.core.account;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class ResourceIds {

	public static final class Colors {
		/**
		 * Named as text but holds the list blank background color id, the same id
		 * Res.Colors.list_blank_color holds.
		 */
		public static final int list_blank_text = R.color.nd_list_blank_background;
		/**
		 * Even and odd row colors, for alternating list rows.
		 */
		public static final int list_row_even = R.color.nd_list_item_even;
		public static final int list_row_odd = R.color.nd_list_item_odd;
	}

	/**
	 * View ids for the bound and unbound platform lists, the current platform, and the parts of a
	 * platform row.
	 */
	public static final class IdRes {
		public static final int bound_platforms = R.id.nd_bound_platforms;
		public static final int current_platform = R.id.nd_current_platform;
		public static final int item_clickable = R.id.nd_item_clickable;
		public static final int item_current_area = R.id.nd_item_current_area;
		public static final int item_current_name = R.id.nd_item_current_name;
		public static final int item_icon = R.id.nd_item_icon;
		public static final int item_name = R.id.nd_item_name;
		public static final int item_spacer = R.id.nd_item_spacer;
		public static final int item_state = R.id.nd_item_state;
		public static final int item_state_area = R.id.nd_item_state_area;
		public static final int unbound_platforms = R.id.nd_unbound_platforms;
	}

	public static final class LayoutIds {
		/**
		 * The message notification layout sits alone in LayoutIds; its value is an ordinary layout
		 * id like those in LayoutRes.
		 */
		public static final int messageNotification = R.layout.nd_message_notification;
	}

	public static final class LayoutRes {
		public static final int account_menu = R.layout.nd_account_menu;
		/**
		 * Same ids as Res.LayoutIds.list_blank_view and list_footer, so both holders inflate the
		 * same blank view and footer.
		 */
		public static final int list_blank = R.layout.nd_list_blankview;
		public static final int list_footer = R.layout.nd_listview_footer;
		public static final int platform_item = R.layout.nd_platform_bind_item;
		public static final int recharge_record_list = R.layout.nd_recharge_record_list;
	}

	public static final class StringIds {
		/**
		 * Strings for the login-required notice and the new message count.
		 */
		public static final int loginRequired = R.string.nd_login_required;
		public static final int newMessageCount = R.string.nd_new_message_count;
	}

	public static final class StringRes {
		public static final int account_menu_title = R.string.nd_account_menu_title;
		public static final int bind_failed = R.string.nd_bind_failed;
		/**
		 * Names ending in _format refer to strings whose resource names lack that suffix.
		 */
		public static final int bind_success_format = R.string.nd_bind_success;
		/**
		 * cancel and ok point at the unprefixed Cancel and OK strings, unlike every other entry in
		 * this holder.
		 */
		public static final int cancel = R.string.Cancel;
		public static final int month_picker_cancel = R.string.nd_month_picker_cancel;
		public static final int name_required = R.string.nd_empty_name_error;
		public static final int ok = R.string.OK;
		public static final int platform_bind_title_format = R.string.nd_bind_title;
		/**
		 * platform_bound maps to the enabled status text and platform_unbound to the disabled
		 * status text.
		 */
		public static final int platform_bound = R.string.nd_bind_status_enabled_text;
		public static final int platform_disabled = R.string.nd_platform_disabled;
		public static final int platform_unbound = R.string.nd_bind_status_disabled_text;
		public static final int recharge_record_empty = R.string.nd_recharge_record_empty;
		public static final int recharge_record_title = R.string.nd_recharge_record_title;
		/**
		 * Holds the empty-password message id.
		 */
		public static final int secret_required = R.string.nd_password_empty;
		public static final int select_month = R.string.nd_select_month;
		public static final int submit = R.string.nd_submit;
		public static final int unbind_confirm_format = R.string.nd_unbind_confirm_format;
		public static final int year_month_format = R.string.nd_year_month_format;
	}

	public static final class ViewIds {
		/**
		 * View id of the message text.
		 */
		public static final int messageText = R.id.nd_message_text;
	}
}
