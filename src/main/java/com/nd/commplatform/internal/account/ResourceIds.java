/*
 * Maps the generated Android resource ids for the pages that bind a mobile number, change the
 * password and reset it, grouped by resource kind. Values come straight from the app's R class, so
 * a renamed resource breaks the build here. Another class named ResourceIds lives in the res
 * package, so the import decides which of the two a caller gets.
 */
package com.nd.commplatform.internal.account;

import com.cyrenor.lucku.threekingdoms.uc.R;

/**
 * Resource ids the SDK's code names through this holder, each the id of a resource the app builds
 * (res/values/nd_*.xml, res/layout/nd_*.xml, res/drawable/nd_*.png). Where several holder names
 * name the same thing they hold the same id.
 */
public final class ResourceIds {

	/**
	 * One layout per page: binding a mobile number, changing the password, resetting it.
	 */
	public static final class LayoutIds {
		public static final int NDUI_PAGE_BIND_MOBILE = R.layout.nd_page_bind_mobile;
		public static final int NDUI_PAGE_MODIFY_PASSWORD = R.layout.nd_page_modify_password;
		public static final int NDUI_PAGE_RESET_PASSWORD = R.layout.nd_page_reset_password;
	}

	/**
	 * Messages and titles for these pages; several names here share one resource.
	 */
	public static final class StringIds {
		/**
		 * The field name says SENDED but the resource is nd_code_sent; search res by the resource
		 * name.
		 */
		public static final int NDUI_ACTION_CODE_SENDED = R.string.nd_code_sent;
		public static final int NDUI_ERROR_BIND_MOBILE_CODE_OUT_OF_LIMIT = R.string.nd_error_bind_mobile_code_out_of_limit;
		public static final int NDUI_INPUT_ACCOUNT = R.string.nd_input_account;
		public static final int NDUI_INPUT_DIFFERENT_PASSWORD = R.string.nd_input_different_password;
		public static final int NDUI_INPUT_ILLEGAL_PASSWORD = R.string.nd_input_illegal_password;
		public static final int NDUI_INPUT_MOBILE_NUMBER = R.string.nd_input_mobile_number;
		public static final int NDUI_INPUT_REALNUMBER = R.string.nd_input_realnumber;
		public static final int NDUI_MODIFY_PWD_SUCCESS = R.string.nd_modify_pwd_success;
		public static final int NDUI_PHONE_CODE_NOT_INPUT = R.string.nd_phone_code_not_input;
		public static final int NDUI_PHONE_CODE_SEND_SUCC = R.string.nd_phone_code_send_succ;
		/**
		 * Shares nd_phone_code_not_input with NDUI_PHONE_CODE_NOT_INPUT, so editing that string
		 * changes both messages.
		 */
		public static final int NDUI_RESET_MOBILE_CODE_NOT_INPUT = R.string.nd_phone_code_not_input;
		public static final int NDUI_RESET_MOBILE_HINT = R.string.nd_reset_mobile_hint;
		/**
		 * Same resource as NDUI_INPUT_MOBILE_NUMBER, and the next line likewise reuses
		 * NDUI_INPUT_REALNUMBER's string.
		 */
		public static final int NDUI_RESET_MOBILE_NUMBER = R.string.nd_input_mobile_number;
		public static final int NDUI_RESET_REALNUMBER = R.string.nd_input_realnumber;
		public static final int NDUI_RESET_SENT_NEW_PASSWORD = R.string.nd_reset_sent_new_password;
		public static final int NDUI_TITLE_BIND_MOBILE = R.string.nd_title_bind_mobile;
		public static final int NDUI_TITLE_MODIFY_PWD = R.string.nd_title_modify_pwd;
		public static final int NDUI_TITLE_RESET_PASSWORD = R.string.nd_title_reset_password;
	}

	/**
	 * The reset_ ids mirror the plain ones for the reset page; use the set that matches the
	 * inflated layout, or findViewById returns null.
	 */
	public static final class ViewIds {
		public static final int commit_btn = R.id.nd_commit_btn;
		public static final int confirm_button = R.id.nd_confirm_button;
		public static final int countdown_text = R.id.nd_countdown_text;
		public static final int new_password = R.id.nd_new_password;
		public static final int new_password_confirm = R.id.nd_new_password_confirm;
		public static final int phone_number = R.id.nd_phone_number;
		public static final int reset_confirm_button = R.id.nd_reset_confirm_button;
		public static final int reset_countdown_text = R.id.nd_reset_countdown_text;
		public static final int reset_mobile_hint = R.id.nd_reset_mobile_hint;
		public static final int reset_phone_number = R.id.nd_reset_phone_number;
		public static final int reset_send_code_button = R.id.nd_reset_send_code_button;
		public static final int reset_validate_code = R.id.nd_reset_validate_code;
		public static final int send_code_button = R.id.nd_send_code_button;
		public static final int user_name = R.id.nd_user_name;
		public static final int validate_code = R.id.nd_validate_code;
	}
}
