package com.beldetra.sdk;

import java.util.ArrayList;

/**
 * 辅助类，保存语音活动记录等信息
 */
public class RecordInfo{

	/**
	 * 总发言个数
	 */
	public int recordjzcount = 0;
	
	/**
	 * 发字个数
	 */
	public int recordhzcount = 0;
	
	/**
	 * 说话内容个数
	 */
	public int recordstcount = 0;
	

	/**
	 * 标点符号个数
	 */
	public int recordspcount = 0;
	
	/**
	 * pause个数
	 */
	public int recordpacount = 0;
	
	/**
	 * pause内容
	 */
	public ArrayList<Object> lypa;
	
	/**
	 * 收集句子内容
	 */
	public ArrayList<Object> lyjz;
	
	/**
	 * 发字内容
	 */
	public ArrayList<Object> lyhz;
	
	/**
	 * 标点符号
	 */
	public ArrayList<Object> lysp;
	
	/**
	 * 说话内容
	 */
	public ArrayList<Object> lyst;

}
