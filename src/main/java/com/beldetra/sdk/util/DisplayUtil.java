/*
 * dip2px rounds by adding 0.5 before truncating, so 3 dp at density 1.5 gives 5 px; isZh compares
 * only the language code.
 */
package com.beldetra.sdk.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 当前语言是否为中文
	 */
	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}
}
