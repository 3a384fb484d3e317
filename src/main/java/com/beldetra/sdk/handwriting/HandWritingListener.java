package com.beldetra.sdk.handwriting;

/**
 * Callbacks of HandWritingDetect. endDetect arrives on a background thread.
 */
public interface HandWritingListener {
	
	/**
	 * 开始监听
	 */
	public void beginDetect();
	
	/**
	 * 结束监听并回调结果  会回调jsonObject格式的数据
	 */
	public void endDetect(String jsonObject);
	
	/** 
	 * 压感变化过程中回调（临时回调，并不是最终结果）
	 * @param pressure  压感均值
	 */
	public void onPressureChanged(float pressure);
	
	/**
	 * 速度变化过程中回调（临时回调，并不是最终结果）
	 * @param speed  速度均值
	 */
	public void onSpeedChanged(float speed);
	
}
