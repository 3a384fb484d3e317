/*
 * Drives the handwriting recogniser with synthetic strokes against the class rule's local server.
 * It checks the sampled pressure and speed, and the server's answers for normal, empty and
 * unreachable cases. write gathers the callbacks into the lists and queue below.
 */
package com.beldetra.sdk.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.TestServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandWritingDetectTest {

	@ClassRule
	public static TestServer server = new TestServer();

	final List<Float> pressures = new ArrayList<Float>();
	final List<Float> speeds = new ArrayList<Float>();
	/**
	 * Filled by endDetect and read with a timed poll, so write waits up to 20 s for the answer.
	 */
	final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	/** Two strokes of 8 events, pressures from low to high, then endDetect. */
	JSONObject write(int strokes, float low, float high) throws Exception {
		HandWritingDetect detect = HandWritingDetect.createRecognizer(
				RuntimeEnvironment.getApplication(), new InitListener() {
					public void onInit(int code) {
					}
				});
		detect.prepareDetect(new HandWritingListener() {
			public void beginDetect() {
			}

			public void endDetect(String json) {
				results.add(json);
			}

			public void onPressureChanged(float pressure) {
				pressures.add(pressure);
			}

			public void onSpeedChanged(float speed) {
				speeds.add(speed);
			}
		}, "2");
		for (int s = 0; s < strokes; s++) {
			for (int i = 0; i < 8; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN
						: i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Each move goes 12 px right and 3 px down, about 12.4 px. Pressure climbs
				// linearly over i 0..7, so 0.3 to 0.5 gives 0.3, 0.329 and so on up to 0.5.
				// Strokes start 1000 ms apart.
				MotionEvent e = MotionEvent.obtain(s * 1000, s * 1000 + i * 20, action, 10 + 12 * i,
						50 + 40 * s + 3 * i, low + (high - low) * i / 7, 1, 0, 1, 1, 0, 0);
				detect.collectHandwriting(e);
				e.recycle();
			}
		}
		detect.endDetect();
		return new JSONObject(results.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void strokesGiveAnAnswerThatFollowsThePressure() throws Exception {
		JSONObject light = write(2, 0.3f, 0.5f);
		assertEquals("200", light.getString("resultcode"));
		// six moves of 12.4 px a stroke: a sample each time the path passes 20 px anew
		assertEquals(6, pressures.size());
		assertTrue(pressures.get(0) > 0.3f && pressures.get(0) < 0.5f);
		assertFalse(speeds.isEmpty());
		JSONObject heavy = write(2, 0.6f, 0.8f);
		assertEquals("200", heavy.getString("resultcode"));
		// Higher pressure along the same path is expected to change the main result, its id and
		// its value.
		assertNotEquals(light.getString("rc_main"), heavy.getString("rc_main"));
		assertNotEquals(light.getString("result_id"), heavy.getString("result_id"));
		assertNotEquals(light.getString("rc_main_value"), heavy.getString("rc_main_value"));
	}

	@Test
	public void noStrokesOrNoServerGiveAnErrorAnswer() throws Exception {
		// With no strokes, the answer is expected to carry code 10000 and a reason.
		JSONObject empty = write(0, 0, 0);
		assertEquals("10000", empty.getString("resultcode"));
		assertTrue(empty.has("reason"));

		String running = System.getProperty("beldetra.server");
		// Binding port 0 and closing it at once yields a port nobody listens on, so post fails to
		// connect and returns its network-error JSON, expected as 20011.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("beldetra.server", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			assertEquals("20011", write(2, 0.3f, 0.8f).getString("resultcode"));
		} finally {
			// Restoring the property keeps later tests pointed at the class rule's server.
			System.setProperty("beldetra.server", running);
		}
	}
}
