/*
 * Gathers SDK-wide constants: server endpoints, the SDK version, run-mode strings, int message
 * codes, camera-facing values, result and error code strings, and type flags.
 */
package com.beldetra.sdk.util;

public abstract class SDKConstant
{
	public static final String DOMAIN = "https://api.sdkvendor.example/api.php";
	public static final String DOMAIN_TEST = "http://api-test.sdkvendor.example/api.php";
	public static final String URL_FACE = "http://api-web.sdkvendor.example:802/emoface/EmofaceURecognize.do";

	public static final String VERSION = "4.31";
	//执行模式
	public static String DEVICE_TYPE_SIMULATOR="SIMULATOR";
	/**
	 * Unlike most fields here these are not final, so they can be changed at run time; RUNTYPE
	 * starts as the non-simulator mode.
	 */
	public static String RUNTYPE = "NO_SIMULATOR";

	public static final int VIEWFINSIH = 1001;
	public static final int STOPVOICE = 1201;
	public static final int STOPSPEECH = 1301;
	public static final String VOICESHOW = "请对着话筒说话，点击屏幕停止";

	/**
	 * These use the same numbering as Android's Camera.CameraInfo facing constants: 0 is back, 1
	 * is front.
	 */
	public static final int  CAMERA_FACING_FRONT = 1;
	public static final int  CAMERA_FACING_BACK = 0;

	public static final int  RATETIME = 30000;

	/**
	 * SDKAppInit's constructor assigns this as the default device type.
	 */
	public static final String SDKDEFAULTTYPE = "android";

	public static final String rescode = "200";

	/**
	 * Error codes are strings, like rescode, so they are compared as text with equals.
	 */
	public static final String UnKownHostException = "20010";

	public static final String NetException = "20011";

	public static final String JSONException = "20012";

	public static final String RecordException = "20013";
	
	public static final String PARAMETERERROR = "10000";

	public static final String RC_TYPE_24 = "1";
	public static final String RC_TYPE_7 = "2";
	public static final String RC_TYPE_5 = "3";
	
	public static final String FACE_TYPE_SINGLE = "0";
	public static final String FACE_TYPE_MULTI = "1";

	public static final String FACING = "front_camera";
}
