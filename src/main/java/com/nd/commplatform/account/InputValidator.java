/*
 * Validates a user-entered name by the same rules and the same 0 to -6 results as
 * AccountNameVerifier, checked in this order: empty after trimming, length, characters, more than
 * one '@', bad first character, bad last character.
 */
package com.nd.commplatform.account;

/**
 * 输入验证器
 */
class InputValidator {
	
	/**
	 * 验证输入
	 * 
	 * @param input 输入
	 * @return 结果，0：成功，-1：为空，-2：过长或过短，-3：存在非法字符，-4：不允许多个“@”，-5：首字符不允许为中划线、下划线、@和“.”，-6：末字符不允许为中划线、下划线、@和“.”
	 */
	public static int validate(String input) {
		final int SUCCESS = 0;
		final int ERROR_NULL = -1;
		final int ERROR_LENGTH = -2;
		final int ERROR_INVALID_CHAR = -3;
		final int ERROR_MORE_THAN_ONE_AT = -4;
		final int ERROR_DOT_BEFORE_AT = -5;
		final int ERROR_DOT_AFTER_AT = -6;
		
		int result = SUCCESS;
		int indexAt;
		
		// A null input throws here, and input of only spaces gives -1.
		String accountName = input.trim();

		if (accountName.length() == 0) {
			result = ERROR_NULL;
		} else if ((indexAt = accountName.indexOf('@')) < 0) {
			int length = accountName.length();
			// 长度须在4到70个字符之间
			if (length >= 4 && length <= 70) {
				for (int i = 0; i < length; i++) {
					char iterator = accountName.charAt(i);
					// Without '@' nothing is lowercased and only digits and lowercase letters
					// pass, so "user.name" returns -3 while "user.name@x" returns 0.
					if ((iterator >= '0' && iterator <= '9') || (iterator >= 'a' && iterator <= 'z')) {
						continue;
					}
					result = ERROR_INVALID_CHAR;
					break;
				}
			} else {
				result = ERROR_LENGTH;
			}
		} else {
			accountName = accountName.toLowerCase();
			int length = accountName.length();
			// 长度须在4到70个字符之间
			if (length >= 4 && length <= 70) {
				for (int i = 0; i < length; i++) {
					char iterator = accountName.charAt(i);
					if ((iterator >= '0' && iterator <= '9') || (iterator >= 'a' && iterator <= 'z') 
							|| iterator == '-' || iterator == '_' || iterator == '@' || iterator == '.') {
						continue;
					}
					result = ERROR_INVALID_CHAR;
					break;
				}
				
				// The '@' and edge checks run only after every character has passed, so "a@b@c!"
				// returns -3, not -4.
				if (result == SUCCESS) {
					if (indexAt != accountName.lastIndexOf('@')) {
						result = ERROR_MORE_THAN_ONE_AT;
					} else {
						char first = accountName.charAt(0);
						char last = accountName.charAt(accountName.length() - 1);
						
						// A bad first character is reported ahead of a bad last one: "_ab@c."
						// returns -5.
						if ((first == '-' || first == '_' || first == '@' || first == '.')) {
							result = ERROR_DOT_BEFORE_AT;
						} else if (last == '-' || last == '_' || last == '@' || last == '.') {
							result = ERROR_DOT_AFTER_AT;
						}
					}
				}
			} else {
				result = ERROR_LENGTH;
			}
		}
		
		return result;
	}
	
}
