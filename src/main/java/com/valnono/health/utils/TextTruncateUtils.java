/*
 * Cuts a string to a display width, where each ASCII char counts 1 and any other char counts 2.
 */
package com.valnono.health.utils;

import android.text.TextUtils;

public class TextTruncateUtils {

	/**
	 * 按显示宽度截取字串，ASCII字符计1，其他字符计2。
	 * 
	 * @param text
	 *            字串
	 * @param toLength
	 *            限制长度
	 * @return
	 */
	public static String truncateToWidth(String text, int toLength) {
		if (TextUtils.isEmpty(text))
			return text;

		int length = 0;
		int cutIndex = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				length++;
			} else {
				length += 2;
			}
			// cutIndex keeps the last index where the running width hits the limit exactly, or
			// exceeds it by one on a wide char. For example, "a中b" with limit 3 gives widths 1, 3
			// and 4, so index 1 is kept.
			if (toLength == length || (c >= 0x80 && toLength + 1 == length)) {
				cutIndex = i;
			}
		}

		String result = text;
		if (length <= toLength) {
			result = text;
		} else {
			// Converts the index into an exclusive end, so the result includes cutIndex: "a中" in
			// the example.
			cutIndex += 1;
			result = text.substring(0, cutIndex);
		}
		return result;
	}
}
