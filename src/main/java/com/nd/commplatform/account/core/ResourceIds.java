/*
 * Maps the names the SDK code uses to the app's generated resource ids, grouped by resource kind
 * in nested classes. Every value is read straight from R, so a renamed or removed resource fails
 * compilation here rather than at run time. Pointing a name at another resource means editing only
 * its line here.
 */
package com.nd.commplatform.account.core;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class ResourceIds {

	/**
	 * Color id for the top bar background.
	 */
	public static final class Colors {
		public static final int topBarBackground = R.color.nd_top_bar_background;
	}

	/**
	 * Drawable ids for the title bar background and its two button backgrounds, the top bar logo
	 * and right icon, and the web property icon.
	 */
	public static final class DrawableIds {
		public static final int titleBarBackground = R.drawable.nd_title_bar_background;
		public static final int titleBarLeftButtonBackground = R.drawable.nd_title_bar_left_button_background;
		public static final int titleBarRightButtonBackground = R.drawable.nd_title_bar_right_button_background;
		public static final int topBarLogo = R.drawable.nd_top_bar_logo;
		public static final int topBarRightIcon = R.drawable.nd_top_bar_right_icon;
		public static final int webPropertyIcon = R.drawable.nd_web_property_icon;
	}

	/**
	 * View ids looked up in inflated layouts; each must exist in the layout the caller inflates,
	 * or findViewById returns null for it.
	 */
	public static final class IdRes {
		public static final int fangleGallery = R.id.nd_fangle_gallery;
		public static final int fangleSubtitle = R.id.nd_fangle_subtitle;
		/**
		 * Row part ids shared across list rows: arrow, avatar, description and title.
		 */
		public static final int itemArrow = R.id.nd_item_arrow;
		public static final int itemAvatar = R.id.nd_item_avatar;
		public static final int itemDescription = R.id.nd_item_description;
		public static final int itemTitle = R.id.nd_item_title;
		/**
		 * Ids for the content, flag and time of a message row.
		 */
		public static final int messageContent = R.id.nd_message_content;
		public static final int messageFlag = R.id.nd_message_flag;
		public static final int messageTime = R.id.nd_message_time;
		/**
		 * Ids for the description, icon, name and radio of a pay-friend row.
		 */
		public static final int payFriendDesc = R.id.nd_pay_friend_desc;
		public static final int payFriendIcon = R.id.nd_pay_friend_icon;
		public static final int payFriendName = R.id.nd_pay_friend_name;
		public static final int payFriendRadio = R.id.nd_pay_friend_radio;
		/**
		 * Ids for the badge, price, subtitle and title of a recharge row.
		 */
		public static final int rechargeBadge = R.id.nd_recharge_badge;
		public static final int rechargePrice = R.id.nd_recharge_price;
		public static final int rechargeSubtitle = R.id.nd_recharge_subtitle;
		public static final int rechargeTitle = R.id.nd_recharge_title;
		/**
		 * Ids for the content, time and title of a record row.
		 */
		public static final int recordContent = R.id.nd_record_content;
		public static final int recordTime = R.id.nd_record_time;
		public static final int recordTitle = R.id.nd_record_title;
		/**
		 * Ids for the title bar's left button, right button and title.
		 */
		public static final int titleBarLeftButton = R.id.nd_title_bar_left_button;
		public static final int titleBarRightButton = R.id.nd_title_bar_right_button;
		public static final int titleBarTitle = R.id.nd_title_bar_title;
	}

	/**
	 * Layout id for one recharge list row.
	 */
	public static final class LayoutRes {
		public static final int rechargeListItem = R.layout.nd_recharge_list_item;
	}

	/**
	 * String ids for the auto-login label, the back button and the web property title.
	 */
	public static final class StringRes {
		public static final int autoLoginText = R.string.nd_widget_auto_login;
		public static final int backButton = R.string.nd_widget_back;
		public static final int webPropertyTitle = R.string.nd_web_property_title;
	}

	/**
	 * Style id applied to the title bar's title text.
	 */
	public static final class StyleRes {
		public static final int titleBarTitleText = R.style.nd_title_bar_title_text;
	}
}
