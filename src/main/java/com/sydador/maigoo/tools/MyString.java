/*
 * Helpers that convert between dp and pixels using screen density, mask account names, and turn
 * full-width punctuation into half-width.
 */
package com.sydador.maigoo.tools;

import android.content.Context;

/**
 * 字符串与尺寸工具类
 */
public class MyString {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value. For example, 15 dp at
		// density 1.5 is 22.5, plus 0.5 gives 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px转dp */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 账号显示时隐藏中间部分：保留前后各四分之一(至少一个字)，如 zhangsan -> zh****an
	 */
	public static String replaceStr(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		if (str.length() == 1) {
			return "*";
		}
		// Example: "zhangsan" has 8 characters, so keep is 2 and the result is zh****an. For two
		// or three characters keep is 1, so "abc" becomes a*c and "ab" stays ab.
		int keep = Math.max(1, str.length() / 4);
		StringBuilder sb = new StringBuilder(str.substring(0, keep));
		for (int i = keep; i < str.length() - keep; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(str.length() - keep)).toString();
	}

	/**
	 * 标题中的全角标点换成半角，使换行整齐
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return "";
		}
		// trim runs after the replacements and removes leading and trailing whitespace.
		return str.replace("【", "[").replace("】", "]").replace("！", "!")
				.replace("：", ":").replace("，", ",").replace("（", "(")
				.replace("）", ")").replace("；", ";").replace("？", "?").trim();
	}
}
