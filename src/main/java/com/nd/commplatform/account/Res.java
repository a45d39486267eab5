/*
 * Each nested holder copies ids from the host app's R class into static final ints, grouped by
 * resource kind. Because every value refers directly to an R field, renaming or removing a
 * resource makes this class fail to compile instead of failing at run time. Several holders share
 * a kind: IdRes, ViewIds and id all hold view ids; LayoutIds, LayoutRes and layout hold layouts;
 * StringIds, StringRes and string hold strings. A change to one resource therefore reaches every
 * holder name that points at it.
 */
package com.nd.commplatform.account;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class Res {

	public static final class Colors {
		/**
		 * Takes the list blank background color, so changing that color also changes what this
		 * name gives.
		 */
		public static final int blankText = R.color.nd_list_blank_background;
		public static final int normalText = R.color.nd_normal_text;
		public static final int selectedText = R.color.nd_selected_text;
	}

	/**
	 * Both names give the same avatar drawable, so replacing that image changes both at once.
	 */
	public static final class DrawableIds {
		public static final int default_portrait = R.drawable.nd_default_avatar;
		public static final int defaultAvatar = R.drawable.nd_default_avatar;
	}

	/**
	 * View ids. Where the same R.id also appears in ViewIds or id, the two names find the same
	 * view.
	 */
	public static final class IdRes {
		public static final int account_text = R.id.nd_account_text;
		public static final int back_button = R.id.nd_back_button;
		public static final int bind_tip_text = R.id.nd_bind_tip_text;
		public static final int cancel_button = R.id.nd_cancel_button;
		/**
		 * code_input, countdown_text and get_code_button are separate ids and can sit together in
		 * one layout.
		 */
		public static final int code_input = R.id.nd_code_input;
		public static final int countdown_text = R.id.nd_countdown_text;
		public static final int error_text = R.id.nd_error_text;
		public static final int get_code_button = R.id.nd_get_code_button;
		/**
		 * The leaderboard ids and the rank ids below are distinct R ids, so each layout must
		 * declare its own.
		 */
		public static final int leaderboard_back_button = R.id.nd_leaderboard_back_button;
		public static final int leaderboard_header_container = R.id.nd_leaderboard_header_container;
		public static final int leaderboard_list_view = R.id.nd_leaderboard_list_view;
		public static final int leaderboard_share_button = R.id.nd_leaderboard_share_button;
		public static final int leaderboard_status_view = R.id.nd_leaderboard_status_view;
		/**
		 * Three separate ids, one for each level view.
		 */
		public static final int level_first = R.id.nd_level_first;
		public static final int level_second = R.id.nd_level_second;
		public static final int level_third = R.id.nd_level_third;
		/**
		 * The login form's fields and buttons, each a separate id.
		 */
		public static final int loginForgot = R.id.nd_login_forgot;
		public static final int loginGameId = R.id.nd_login_game_id;
		public static final int loginName = R.id.nd_login_name;
		public static final int loginNext = R.id.nd_login_next;
		public static final int loginPassword = R.id.nd_login_password;
		public static final int loginRemember = R.id.nd_login_remember;
		/**
		 * The avatar and the area around it have different ids, so each can be found on its own.
		 */
		public static final int messageAvatar = R.id.nd_message_avatar;
		public static final int messageAvatarArea = R.id.nd_message_avatar_area;
		public static final int messageInput = R.id.nd_message_input;
		public static final int messageList = R.id.nd_message_list;
		public static final int messageName = R.id.nd_message_name;
		public static final int messageSend = R.id.nd_message_send;
		public static final int messageSignature = R.id.nd_message_signature;
		/**
		 * The mode page's ids; the online and offline choices are distinct ids within modeGroup.
		 */
		public static final int modeAction = R.id.nd_mode_action;
		public static final int modeConfirm = R.id.nd_mode_confirm;
		public static final int modeContainer = R.id.nd_mode_container;
		public static final int modeGroup = R.id.nd_mode_group;
		public static final int modeOffline = R.id.nd_mode_offline;
		public static final int modeOnline = R.id.nd_mode_online;
		public static final int phone_info_text = R.id.nd_phone_info_text;
		public static final int phone_input = R.id.nd_phone_input;
		/**
		 * The platform list's ids, each found separately in the item and page layouts.
		 */
		public static final int platformContainer = R.id.nd_platform_container;
		public static final int platformDivider = R.id.nd_platform_divider;
		public static final int platformEntry = R.id.nd_platform_entry;
		public static final int platformIcon = R.id.nd_platform_icon;
		public static final int platformName = R.id.nd_platform_name;
		/**
		 * The primary and secondary rows use distinct ids for the same three sort names (all,
		 * friends, group), so both rows can live in one layout without clashing.
		 */
		public static final int primary_level_group = R.id.nd_primary_level_group;
		public static final int primary_sort_all = R.id.nd_primary_sort_all;
		public static final int primary_sort_friends = R.id.nd_primary_sort_friends;
		public static final int primary_sort_group = R.id.nd_primary_sort_group;
		/**
		 * Same value as ViewIds.progress_bar.
		 */
		public static final int progress_bar = R.id.nd_progress_bar;
		public static final int rank_info_panel = R.id.nd_rank_info_panel;
		public static final int rank_list_view = R.id.nd_rank_list_view;
		public static final int rank_portrait = R.id.nd_rank_portrait;
		public static final int rank_score_text = R.id.nd_rank_score_text;
		public static final int rank_text = R.id.nd_rank_text;
		public static final int secondary_level_group = R.id.nd_secondary_level_group;
		public static final int secondary_sort_all = R.id.nd_secondary_sort_all;
		public static final int secondary_sort_friends = R.id.nd_secondary_sort_friends;
		public static final int secondary_sort_group = R.id.nd_secondary_sort_group;
		public static final int send_bind_code_button = R.id.nd_send_bind_code_button;
		public static final int setup_phone_button = R.id.nd_setup_phone_button;
		public static final int submit_button = R.id.nd_submit_button;
		public static final int verify_phone_button = R.id.nd_verify_phone_button;
		/**
		 * Same value as ViewIds.web_container.
		 */
		public static final int web_container = R.id.nd_web_container;
	}

	/**
	 * Layout ids. load_error here and LayoutRes.web_load_error give the same layout.
	 */
	public static final class LayoutIds {
		public static final int account_edit = R.layout.nd_account_edit;
		public static final int downloadProgressDialog = R.layout.nd_download_progress_dialog;
		public static final int input_dialog = R.layout.nd_input_dialog;
		public static final int load_error = R.layout.nd_load_error;
		public static final int oauth_bind = R.layout.nd_oauth_bind;
		public static final int recharge_record = R.layout.nd_recharge_record;
		/**
		 * A layout id. RawIds.registAgreement has the same name but is a raw resource with a
		 * different value.
		 */
		public static final int registAgreement = R.layout.nd_regist_agreement;
		public static final int security_settings = R.layout.nd_security_settings;
	}

	/**
	 * Layout ids. Two pairs here share a layout: list_blank and listBlankView, and list_footer and
	 * listFooter.
	 */
	public static final class LayoutRes {
		public static final int leaderboard_header = R.layout.nd_leaderboard_header;
		public static final int leaderboard_list = R.layout.nd_leaderboard_list;
		public static final int leaderboard_list_item = R.layout.nd_leaderboard_list_item;
		public static final int leaderboard_primary_tabs = R.layout.nd_leaderboard_primary_tabs;
		public static final int leaderboard_secondary_tabs = R.layout.nd_leaderboard_secondary_tabs;
		/**
		 * Same layout as listBlankView.
		 */
		public static final int list_blank = R.layout.nd_list_blankview;
		/**
		 * Same layout as listFooter.
		 */
		public static final int list_footer = R.layout.nd_listview_footer;
		public static final int listBlankView = R.layout.nd_list_blankview;
		public static final int listFooter = R.layout.nd_listview_footer;
		public static final int loginPage = R.layout.nd_login_form;
		public static final int messageListPage = R.layout.nd_message_list_page;
		public static final int messageRecordItem = R.layout.nd_message_record_item;
		public static final int modePage = R.layout.nd_mode_page;
		public static final int phone_bind_result = R.layout.nd_phone_bind_result;
		public static final int phone_security = R.layout.nd_phone_security;
		public static final int phone_setup = R.layout.nd_phone_setup;
		public static final int phone_verify = R.layout.nd_phone_verify;
		public static final int platformItem = R.layout.nd_platform_item;
		public static final int platformListPage = R.layout.nd_platform_list_page;
		public static final int rank_list = R.layout.nd_rank_list;
		public static final int rank_list_item = R.layout.nd_rank_list_item;
		/**
		 * Same layout as LayoutIds.load_error.
		 */
		public static final int web_load_error = R.layout.nd_load_error;
		public static final int web_login = R.layout.nd_web_login;
	}

	/**
	 * A raw resource id; it names a file kept unparsed, not a layout.
	 */
	public static final class RawIds {
		public static final int registAgreement = R.raw.nd_regist_agreement;
	}

	/**
	 * String ids. dialog_cancel and dialog_ok point at the Cancel and OK strings, which lack the
	 * nd_ prefix the others carry.
	 */
	public static final class StringIds {
		public static final int account_edit_action = R.string.nd_account_edit_action;
		public static final int account_edit_title = R.string.nd_account_edit_title;
		public static final int account_empty = R.string.nd_account_empty;
		public static final int account_saved = R.string.nd_account_saved;
		public static final int bind_title = R.string.nd_bind_title;
		/**
		 * Same id as string.cancel.
		 */
		public static final int dialog_cancel = R.string.Cancel;
		public static final int dialog_ok = R.string.OK;
		/**
		 * Download strings; the three size names are separate strings, one for each unit choice.
		 */
		public static final int downloadFailed = R.string.nd_download_failed;
		public static final int downloadSizeKb = R.string.nd_download_size_kb;
		public static final int downloadSizeKbMb = R.string.nd_download_size_kb_mb;
		public static final int downloadSizeMb = R.string.nd_download_size_mb;
		public static final int downloadTitle = R.string.nd_download_title;
		/**
		 * Empty and invalid messages come in pairs for the new password and the current password.
		 */
		public static final int new_password_empty = R.string.nd_new_password_empty;
		public static final int new_password_invalid = R.string.nd_new_password_invalid;
		public static final int password_empty = R.string.nd_password_empty;
		public static final int password_invalid = R.string.nd_password_invalid;
		public static final int recharge_record_title = R.string.nd_recharge_record_title;
		public static final int registAgreementTitle = R.string.nd_regist_agreement_title;
		/**
		 * Same id as string.password_edit_save and string.profile_edit_save.
		 */
		public static final int save = R.string.nd_save;
		public static final int security_settings_title = R.string.nd_security_settings_title;
		public static final int set_password_title = R.string.nd_set_password_title;
		public static final int settings_saved = R.string.nd_settings_saved;
		/**
		 * Same string as password_empty, so editing that text changes both messages.
		 */
		public static final int verify_password_empty = R.string.nd_password_empty;
		public static final int verify_password_title = R.string.nd_verify_password_title;
	}

	/**
	 * String ids. Where a name repeats one in StringIds or string, the comment says so.
	 */
	public static final class StringRes {
		public static final int account_header = R.string.nd_account_header;
		public static final int accountBoundFormat = R.string.nd_account_bound_format;
		public static final int actionLabelFormat = R.string.nd_action_label_format;
		public static final int bind_failed_title = R.string.nd_bind_failed_title;
		public static final int bind_result_title = R.string.nd_bind_result_title;
		public static final int bind_success_message = R.string.nd_bind_success_message;
		public static final int bind_tip_format = R.string.nd_bind_tip_format;
		public static final int code_empty = R.string.nd_code_empty;
		public static final int code_sent = R.string.nd_code_sent;
		public static final int dialog_confirm = R.string.nd_dialog_confirm;
		public static final int emptyMessage = R.string.nd_message_empty;
		public static final int invalidAccount = R.string.nd_invalid_account;
		public static final int invalidPassword = R.string.nd_invalid_password;
		/**
		 * Same string as rank_list_empty.
		 */
		public static final int leaderboard_list_empty = R.string.nd_rank_list_empty;
		public static final int loginSubtitle = R.string.nd_login_subtitle;
		public static final int loginTitle = R.string.nd_login_title;
		public static final int messageTitle = R.string.nd_message_title;
		public static final int noMessages = R.string.nd_no_messages;
		public static final int phone_number_empty = R.string.nd_phone_number_empty;
		public static final int phone_number_invalid = R.string.nd_phone_number_invalid;
		public static final int platform_login_title = R.string.nd_platform_login_title;
		public static final int platformItemLabel = R.string.nd_platform_item_label;
		public static final int platformListTitle = R.string.nd_platform_list_title;
		public static final int rank_beat_percent_text = R.string.nd_rank_beat_percent_text;
		public static final int rank_list_empty = R.string.nd_rank_list_empty;
		public static final int rank_loading = R.string.nd_rank_loading;
		public static final int rank_no_score_other = R.string.nd_rank_no_score_other;
		public static final int rank_no_score_self = R.string.nd_rank_no_score_self;
		public static final int rank_no_score_text = R.string.nd_rank_no_score_text;
		public static final int rank_position_text = R.string.nd_rank_position_text;
		public static final int rank_score_text = R.string.nd_rank_score_text;
		/**
		 * Uses the current user name string, not a rank-specific one.
		 */
		public static final int rank_self_name = R.string.nd_current_user_name;
		public static final int rank_share_title = R.string.nd_rank_share_title;
		public static final int rank_title = R.string.nd_rank_title;
		public static final int rank_top_percent_text = R.string.nd_rank_top_percent_text;
		public static final int rank_unavailable = R.string.nd_rank_unavailable;
		public static final int resend_countdown = R.string.nd_resend_countdown;
		public static final int submitSuccessFormat = R.string.nd_submit_success_format;
	}

	/**
	 * View ids. progress_bar and web_container match the ids of the same names in IdRes.
	 */
	public static final class ViewIds {
		public static final int account_input = R.id.nd_account_input;
		public static final int agreementText = R.id.nd_agreement_text;
		public static final int dialog_input = R.id.nd_dialog_input;
		public static final int dialog_title = R.id.nd_dialog_title;
		public static final int downloadCancel = R.id.nd_download_cancel;
		public static final int downloadProgress = R.id.nd_download_progress;
		public static final int downloadSize = R.id.nd_download_size;
		/**
		 * A view id; StringIds.downloadTitle is a string with the same name and a different value.
		 */
		public static final int downloadTitle = R.id.nd_download_title;
		public static final int error_message = R.id.nd_error_message;
		/**
		 * Each of the three options has its own mark id, so each mark can be found by itself.
		 */
		public static final int option1 = R.id.nd_option1;
		public static final int option1_mark = R.id.nd_option1_mark;
		public static final int option2 = R.id.nd_option2;
		public static final int option2_mark = R.id.nd_option2_mark;
		public static final int option3 = R.id.nd_option3;
		public static final int option3_mark = R.id.nd_option3_mark;
		/**
		 * Same id as id.password_input.
		 */
		public static final int password_input = R.id.nd_password_input;
		public static final int privacy_switch = R.id.nd_privacy_switch;
		/**
		 * Same id as IdRes.progress_bar.
		 */
		public static final int progress_bar = R.id.nd_progress_bar;
		public static final int record_amount = R.id.nd_record_amount;
		public static final int record_date = R.id.nd_record_date;
		public static final int record_title = R.id.nd_record_title;
		public static final int web_container = R.id.nd_web_container;
	}

	/**
	 * View ids, looked up through this holder's lowercase name.
	 */
	public static final class id {
		public static final int avatar_change_hint = R.id.nd_avatar_change_hint;
		public static final int avatar_container = R.id.nd_avatar_container;
		public static final int avatar_hint = R.id.nd_avatar_hint;
		public static final int avatar_image = R.id.nd_avatar_image;
		public static final int birthday = R.id.nd_birthday;
		public static final int confirm_input = R.id.nd_confirm_input;
		public static final int gender = R.id.nd_gender;
		public static final int name_input = R.id.nd_name_input;
		/**
		 * Same id as ViewIds.password_input.
		 */
		public static final int password_input = R.id.nd_password_input;
		public static final int pick_from_gallery = R.id.nd_pick_from_gallery;
		public static final int region = R.id.nd_region;
		public static final int sign_input = R.id.nd_sign_input;
		public static final int take_photo = R.id.nd_take_photo;
	}

	/**
	 * Two layouts, each with its own id.
	 */
	public static final class layout {
		public static final int password_edit_page = R.layout.nd_password_edit_page;
		public static final int profile_edit_page = R.layout.nd_profile_edit_page;
	}

	/**
	 * Strings. Several share ids with StringIds: cancel, password_invalid and the two save names.
	 */
	public static final class string {
		public static final int avatar_upload_success = R.string.nd_avatar_upload_success;
		/**
		 * Same id as StringIds.dialog_cancel.
		 */
		public static final int cancel = R.string.Cancel;
		public static final int gender_female = R.string.nd_female;
		public static final int gender_male = R.string.nd_male;
		/**
		 * Uses the "not set" hint string, not one named for gender.
		 */
		public static final int gender_unspecified = R.string.nd_not_set_hint;
		public static final int nickname_empty = R.string.nd_nickname_empty;
		/**
		 * This and profile_edit_save both give the same id as StringIds.save.
		 */
		public static final int password_edit_save = R.string.nd_save;
		public static final int password_edit_title = R.string.nd_password_edit_title;
		/**
		 * Same id as StringIds.password_invalid.
		 */
		public static final int password_invalid = R.string.nd_password_invalid;
		public static final int password_mismatch = R.string.nd_password_mismatch;
		public static final int password_set_success = R.string.nd_password_set_success;
		public static final int profile_edit_save = R.string.nd_save;
		public static final int profile_edit_title = R.string.nd_profile_edit_title;
		public static final int profile_save_success = R.string.nd_profile_save_success;
		public static final int select_day = R.string.nd_select_day;
		public static final int select_month = R.string.nd_select_month;
		public static final int select_year = R.string.nd_select_year;
	}
}
