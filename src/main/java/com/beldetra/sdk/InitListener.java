package com.beldetra.sdk;

/**
 * 初始化监听器，createRecognizer 时回调。
 */
public interface InitListener {

	/**
	 * @param code 0 表示初始化成功
	 */
	public void onInit(int code);
}
