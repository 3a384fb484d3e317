/*
 * Holds one PhoneInfo per process, built from the Context passed to the first getSingleton call;
 * later calls ignore their Context and return that same object.
 */
package com.beldetra.sdk.basicinfo;

import android.content.Context;

/**
 * 设备信息入口。
 */
public class AdvancedInformation {

	private static AdvancedInformation singleton;

	private PhoneInfo phoneInfo;

	private AdvancedInformation(Context context) {
		phoneInfo = new PhoneInfo(context);
	}

	public static synchronized AdvancedInformation getSingleton(Context context) {
		if (singleton == null) {
			singleton = new AdvancedInformation(context);
		}
		return singleton;
	}

	public PhoneInfo getp() {
		return phoneInfo;
	}
}
