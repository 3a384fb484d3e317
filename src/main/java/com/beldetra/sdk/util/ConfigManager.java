/*
 * Reads and writes strings in the private "beldetra_sdk" preferences. getInstance builds a new
 * wrapper on every call, and putString commits synchronously, so the value is stored when it
 * returns.
 */
package com.beldetra.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的配置。
 */
public class ConfigManager {

	private SharedPreferences preferences;

	private ConfigManager(Context context) {
		preferences = context.getSharedPreferences("beldetra_sdk", Context.MODE_PRIVATE);
	}

	public static ConfigManager getInstance(Context context) {
		return new ConfigManager(context);
	}

	/**
	 * 没有保存过时返回 ""
	 */
	public String loadString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
