/*
 * Wraps the TelephonyManager looked up once in the constructor, and reads the SIM serial number
 * from it on each getSimSerial call.
 */
package com.beldetra.sdk.basicinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {

	private TelephonyManager telephonyManager;

	public PhoneInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * SIM 卡序列号，需要 READ_PHONE_STATE 权限
	 */
	public String getSimSerial() {
		return telephonyManager.getSimSerialNumber();
	}
}
