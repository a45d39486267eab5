/*
 * toPinyin walks the text one char at a time and asks pinyin4j for toneless upper-case readings.
 * When there are none, it falls back to the char upper-cased. getInitial takes the first char of
 * that string.
 */
package com.nd.commplatform.account;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Upper-case pinyin of a name (pinyin4j): Chinese characters become their first reading, other
 * characters are upper-cased as they stand.
 */
public class PinyinUtil {

	public static String toPinyin(Context context, String text) {
		// A null text gives an empty string, so getInitial also returns "" for null.
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is treated the same as no reading, so the char is still kept.
				readings = null;
			}
			if (readings != null && readings.length > 0) {
				// A char with several readings always takes the first one pinyin4j lists.
				sb.append(readings[0]);
			} else {
				// For example, "a1" becomes "A1"; digits and punctuation pass through unchanged.
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	public static String getInitial(Context context, String text) {
		String pinyin = toPinyin(context, text);
		// The initial is the first letter of the first reading, not the char itself; for example,
		// "bob" gives "B", and empty text gives "".
		return pinyin.length() > 0 ? pinyin.substring(0, 1) : "";
	}
}
