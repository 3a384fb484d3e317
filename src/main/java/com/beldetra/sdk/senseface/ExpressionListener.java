package com.beldetra.sdk.senseface;

/**
 * 表情检测监听器。
 */
public interface ExpressionListener {
	/**
	 * 开始检测。
	 */
	public void beginDetect();

	/**
	 * 检测结束。
	 * 
	 * @param result
	 *            表情检测结果。
	 * @param picturePath
	 *            照片的存储地址。
	 */
	public void endDetect(String result,String picturePath);
	
}
