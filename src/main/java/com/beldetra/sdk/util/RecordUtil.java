/*
 * Meant to run once per file pair, often on its own thread. The raw file's size is read first, the
 * 44-byte header is written from it, and then the samples are copied in bufferSize chunks. Only
 * the sample rate varies; the header fixes mono 16-bit.
 */
package com.beldetra.sdk.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把录下的 PCM（.raw，单声道 16 位）加上 RIFF 头写成 .wav
 */
public class RecordUtil implements Runnable {

	private String rawPath;
	private String wavPath;
	private int sampleRate;
	private int bufferSize;

	public RecordUtil(String rawPath, String wavPath, int sampleRate, int bufferSize) {
		this.rawPath = rawPath;
		this.wavPath = wavPath;
		this.sampleRate = sampleRate;
		this.bufferSize = bufferSize;
	}

	@Override
	public void run() {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(rawPath);
			out = new FileOutputStream(wavPath);
			// The header needs the data length up front, so it is taken from the file size before
			// any copying.
			long dataLength = in.getChannel().size();
			out.write(header(dataLength));
			byte[] data = new byte[bufferSize];
			int n;
			while ((n = in.read(data)) != -1) {
				out.write(data, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] header(long dataLength) {
		// Mono 16-bit means two bytes per sample, so 8000 Hz gives 16000 bytes a second.
		int byteRate = sampleRate * 2;
		byte[] h = new byte[44];
		writeText(h, 0, "RIFF");
		// The RIFF size counts everything after its own field, which is the 36 remaining header
		// bytes plus the data; 8000 data bytes give 8036.
		writeInt(h, 4, (int) (dataLength + 36));
		writeText(h, 8, "WAVEfmt ");
		writeInt(h, 16, 16);
		// The two-byte fields at 20, 22, 32 and 34 get only their low byte set, and their high
		// byte stays zero.
		h[20] = 1; // PCM
		h[22] = 1; // 单声道
		writeInt(h, 24, sampleRate);
		writeInt(h, 28, byteRate);
		h[32] = 2; // 每帧字节数
		h[34] = 16; // 位数
		writeText(h, 36, "data");
		writeInt(h, 40, (int) dataLength);
		return h;
	}

	private void writeText(byte[] h, int offset, String text) {
		for (int i = 0; i < text.length(); i++) {
			h[offset + i] = (byte) text.charAt(i);
		}
	}

	private void writeInt(byte[] h, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			// Little-endian, lowest byte first, as WAV requires.
			h[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
