/*
 * Wraps a HashMap so it can travel as one Serializable extra; getMap returns the live map itself.
 */
package com.beldetra.sdk.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过 Intent 传递参数的 Map。
 */
public class SerializableMap implements Serializable {

	private Map<String, Object> map = new HashMap<String, Object>();

	public Map<String, Object> getMap() {
		return map;
	}
}
