/*
 * Writes each short low byte first; for example, 0x1234 becomes 0x34 then 0x12, so the output is
 * twice the input's length.
 */
package com.beldetra.sdk.util;

public class BytesTransUtil {

	private static BytesTransUtil instance = new BytesTransUtil();

	public static BytesTransUtil getInstance() {
		return instance;
	}

	/**
	 * short 数组转为小端 16 位 PCM 字节
	 */
	public byte[] Shorts2Bytes(short[] s) {
		byte[] bytes = new byte[s.length * 2];
		for (int i = 0; i < s.length; i++) {
			bytes[2 * i] = (byte) s[i];
			bytes[2 * i + 1] = (byte) (s[i] >> 8);
		}
		return bytes;
	}
}
