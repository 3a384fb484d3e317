/*
 * Wraps a JTransforms plan for a fixed length n; ft overwrites x in place with its packed real
 * forward transform.
 */
package com.beldetra.sdk.tools;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

/**
 * 实数序列的快速傅里叶正变换，结果写回原数组。
 */
public class RealDoubleFFT {

	private DoubleFFT_1D fft;

	public RealDoubleFFT(int n) {
		fft = new DoubleFFT_1D(n);
	}

	public void ft(double[] x) {
		fft.realForward(x);
	}
}
