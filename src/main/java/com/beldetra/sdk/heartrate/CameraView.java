/*
 * Turns front-camera preview frames into a pulse estimate. Each frame's mean brightness inside the
 * central guide box is stored with its uptime stamp. About once a second, estimateRate searches
 * the most recent ten seconds for the strongest swing between 45 and 180 beats a minute, and the
 * result is posted as message 110. The first frame starts the countdown. Once SDKConstant.RATETIME
 * has passed, sent stops further frames and a worker thread uploads every rate, posting the
 * server's answer as message 120.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.senseface.preview.CameraSurfaceView;
import com.beldetra.sdk.util.SDKConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 心率检测的摄像头预览。在 FacedetectActivity 中打开前置摄像头，取每帧人脸框（中间五分之三）内的
 * 平均亮度，由亮度变化的主频估计心率，约每秒以消息 110 报告；第一帧开始倒计时，
 * SDKConstant.RATETIME 后把心率发送到服务器，结果以消息 120 报告。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** 估计心率所用的时间窗，毫秒 */
	private static final long WINDOW = 10000;

	Camera camera;

	private Camera.Size previewSize;

	private String type;

	/**
	 * Bound to the main looper, so a message posted from the upload thread is handled on the main
	 * thread.
	 */
	private RateDetect.MsgHandler handler = new RateDetect.MsgHandler(Looper.getMainLooper());

	private List<Long> times = new ArrayList<Long>();

	private List<Double> values = new ArrayList<Double>();

	private List<Double> rates = new ArrayList<Double>();

	private long firstTime = -1;

	private long lastRateTime;

	/**
	 * Set once the upload starts, after which every frame is dropped, so the upload happens only
	 * once.
	 */
	private boolean sent = false;

	public CameraView(Context context, Map param, String type) {
		super(context);
		this.type = type;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 只在心率检测界面打开摄像头
		if (!(getContext() instanceof FacedetectActivity))
			return;
		try {
			camera = CameraSurfaceView.openFrontCamera();
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CameraView", "preview: " + e.getMessage());
		}
		FacedetectActivity.detect.restartCountDown();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before the camera is released, so no frame reaches
			// onPreviewFrame afterwards.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			FacedetectActivity.detect.pauseCountDown();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (sent)
			return;
		long now = SystemClock.uptimeMillis();
		times.add(now);
		values.add(brightness(data, previewSize.width, previewSize.height));
		if (firstTime < 0) {
			firstTime = now;
			lastRateTime = now;
			FacedetectActivity.detect.startCountDown();
		}
		// With frames 33 ms apart, a rate is posted on about every 31st frame, 1023 ms after the
		// last one.
		if (now - lastRateTime >= 1000) {
			lastRateTime = now;
			double rate = estimateRate(times, values);
			rates.add(rate);
			handler.obtainMessage(110, rate).sendToTarget();
		}
		if (now - firstTime >= SDKConstant.RATETIME) {
			sent = true;
			final List<Double> allRates = new ArrayList<Double>(rates);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = new NetTransfer().uploadHeartRate(allRates, type);
					handler.obtainMessage(120, result).sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * NV21 帧的 Y 平面在人脸框（横竖各占中间五分之三）内的平均亮度
	 */
	static double brightness(byte[] nv21, int width, int height) {
		long sum = 0;
		int count = 0;
		for (int y = height / 5; y < height * 4 / 5; y++) {
			for (int x = width / 5; x < width * 4 / 5; x++) {
				sum += nv21[y * width + x] & 0xff;
				count++;
			}
		}
		return (double) sum / count;
	}

	/**
	 * 最近 WINDOW 毫秒内亮度序列的主频（45–180 次/分），按各帧的实际时间计算
	 */
	static double estimateRate(List<Long> times, List<Double> values) {
		long end = times.get(times.size() - 1);
		int from = times.size() - 1;
		// Keeps every frame no more than WINDOW ms older than the newest; for example, with the
		// newest at 25000 ms, the frames from 15000 ms on are used.
		while (from > 0 && end - times.get(from - 1) <= WINDOW)
			from--;
		double mean = 0;
		for (int i = from; i < values.size(); i++)
			mean += values.get(i);
		mean /= values.size() - from;
		double bestRate = 45, bestPower = -1;
		for (int bpm = 45; bpm <= 180; bpm++) {
			// Frame times are in milliseconds, so each bpm becomes radians per millisecond; 72 bpm
			// gives about 0.00754.
			double w = 2 * Math.PI * bpm / 60000.0;
			double re = 0, im = 0;
			for (int i = from; i < values.size(); i++) {
				double v = values.get(i) - mean;
				re += v * Math.cos(w * times.get(i));
				im += v * Math.sin(w * times.get(i));
			}
			if (re * re + im * im > bestPower) {
				bestPower = re * re + im * im;
				bestRate = bpm;
			}
		}
		return bestRate;
	}
}
