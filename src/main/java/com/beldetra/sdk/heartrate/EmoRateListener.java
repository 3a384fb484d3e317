package com.beldetra.sdk.heartrate;

/**
 * 心率检测监听器。
 */
public interface EmoRateListener {

	/**
	 * 检测过程中的心率（次/分）
	 */
	public void monitor(double rate);

	/**
	 * 检测结束，回调服务器返回的结果
	 */
	public void endDetect(String result);
}
