/*
 * Checks an account name after trimming and returns 0 if it passes, or a negative code for the
 * first rule it breaks. Without '@' the name may hold only digits and lowercase letters. With '@'
 * it is lowercased and may also hold '-', '_', '@' and '.', but it must have a single '@' and none
 * of those four symbols first or last. In both cases it needs 4 to 70 characters.
 */
package com.nd.commplatform.account;

/**
 * 账号名称验证器
 */
class AccountNameVerifier {
	
	public static int validate(String accountName) {
		final int SUCCESS = 0;
		final int ERROR_NULL = -1;
		final int ERROR_LENGTH = -2;
		final int ERROR_INVALID_CHAR = -3;
		final int ERROR_MORE_THAN_ONE_AT = -4;
		final int ERROR_DOT_BEFORE_AT = -5;
		final int ERROR_DOT_AFTER_AT = -6;
		
		int result = SUCCESS;
		int indexAt;
		
		// A null argument throws here, and a name of only spaces trims to empty and gets -1.
		String name = accountName.trim();

		if (name.length() == 0) {
			result = ERROR_NULL;
		} else if ((indexAt = name.indexOf('@')) < 0) {
			int length = name.length();
			// 长度须在4到70个字符之间
			if (length >= 4 && length <= 70) {
				for (int i = 0; i < length; i++) {
					char iterator = name.charAt(i);
					// Nothing is lowercased on this path, so "Abcd" returns -3 while "Ab@cd"
					// passes.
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
			name = name.toLowerCase();
			int length = name.length();
			// 长度须在4到70个字符之间
			if (length >= 4 && length <= 70) {
				for (int i = 0; i < length; i++) {
					char iterator = name.charAt(i);
					if ((iterator >= '0' && iterator <= '9') || (iterator >= 'a' && iterator <= 'z') 
							|| iterator == '-' || iterator == '_' || iterator == '@' || iterator == '.') {
						continue;
					}
					result = ERROR_INVALID_CHAR;
					break;
				}
				
				if (result == SUCCESS) {
					// The two indexes differ only when there is a second '@': "a@b@c" gives 1 and
					// 3, so the result is -4.
					if (indexAt != name.lastIndexOf('@')) {
						result = ERROR_MORE_THAN_ONE_AT;
					} else {
						char first = name.charAt(0);
						char last = name.charAt(name.length() - 1);
						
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
