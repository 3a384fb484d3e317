/*
 * Runs the heart-rate screen end to end under Robolectric with fabricated camera frames, and
 * checks estimateRate on its own with irregular, noisy samples. The first test starts the local
 * server and launches FacedetectActivity from the intent that RateDetect started. It fires the
 * surface callbacks by hand, feeds 901 frames 33 ms apart, then waits for the uploaded result.
 */
package com.beldetra.sdk.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class RateDetectTest {

	final List<Double> rates = new ArrayList<Double>();
	final List<String> results = new ArrayList<String>();

	@Test
	public void heartRateScreenMeasuresAndReportsThePulse() throws Exception {
		HttpServer server = TestServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RateDetect detect = RateDetect.createRecognizer(host, new InitListener() {
			public void onInit(int code) {
			}
		});
		detect.setParameter("platform", "qq");
		detect.startRateListening(new EmoRateListener() {
			public void monitor(double rate) {
				rates.add(rate);
			}

			public void endDetect(String result) {
				results.add(result);
			}
		}, "1");
		FacedetectActivity screen = Robolectric.buildActivity(FacedetectActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The views are found by child position, so a change to the screen's view order breaks
		// these lookups.
		ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		FrameView frame = (FrameView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
		ImageView loading = (ImageView) ((ViewGroup) main.getChildAt(1)).getChildAt(0);
		TextView countDown = (TextView) main.getChildAt(2);
		assertEquals(10, ((AnimationDrawable) loading.getDrawable()).getNumberOfFrames());
		assertTrue(frame.getface() != null);

		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(frame.getcmview()).getFakeSurfaceHolder();
		// Robolectric never creates the surface, so surfaceCreated is called here to open the
		// camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// 30 s of 640x480 NV21 frames at 30 fps, the guide frame's brightness swinging at 72 bpm
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i <= 30 * 30; i++) {
			// Only the Y plane is filled; 1.2 cycles a second is 72 bpm, and brightness swings
			// between 100 and 140.
			Arrays.fill(nv21, 0, 640 * 480, (byte) (120 + 20 * Math.sin(2 * Math.PI * 1.2 * i / 30)));
			shadowOf(frame.getcmview().camera).invokePreviewCallback(nv21);
			// The first frame starts the countdown through the main looper, which is idled for up
			// to 2 s until the text appears.
			for (int wait = 0; i == 0 && wait < 100 && countDown.getText().length() == 0; wait++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (i == 0)
				assertEquals("00:00:29", countDown.getText().toString());
			// Idling advances the simulated clock by 33 ms, which is the uptime CameraView stamps
			// each frame with.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 30));
		}
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);

		assertTrue(rates.size() >= 25);
		// The first five rates come from a window only a few seconds long, so only the later ones
		// must lie within 5 of 72.
		for (double rate : rates.subList(5, rates.size()))
			assertEquals(72, rate, 5);
		assertEquals("200", new JSONObject(results.get(0)).getString("resultcode"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pulseIsTheDominantFrequencyWithinRange() {
		// uneven frame times and noise, a swing at 90 bpm
		Random random = new Random(1);
		List<Long> times = new ArrayList<Long>();
		List<Double> values = new ArrayList<Double>();
		long t = 5000;
		for (int i = 0; i < 400; i++) {
			// Frames 25 to 44 ms apart cover roughly 14 s, so the ten-second window drops the
			// earliest ones; 1.5 Hz is 90 bpm, and the noise has standard deviation 4.
			t += 25 + random.nextInt(20);
			times.add(t);
			values.add(100 + 10 * Math.sin(2 * Math.PI * 1.5 * t / 1000) + 4 * random.nextGaussian());
		}
		assertEquals(90, CameraView.estimateRate(times, values), 5);
		// a swing at 240 bpm is outside the range: the answer stays within 45-180
		for (int i = 0; i < values.size(); i++)
			values.set(i, 100 + 10 * Math.sin(2 * Math.PI * 4 * times.get(i) / 1000));
		double rate = CameraView.estimateRate(times, values);
		assertTrue(rate >= 45 && rate <= 180);
	}
}
