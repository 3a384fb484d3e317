/*
 * Shows a host app's integration end to end under Robolectric. It starts the local server, gives
 * the activity its manifest meta-data and starts the SDK in debug mode. It then feeds two short
 * strokes to a handwriting recogniser and waits for endDetect. Every callback only prints, so the
 * run shows the order of events without asserting on it.
 */
package com.beldetra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.beldetra.sdk.handwriting.HandWritingDetect;
import com.beldetra.sdk.handwriting.HandWritingListener;
import com.beldetra.sdk.util.SDKAppInit;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's part: its manifest meta-data, starting the SDK and reading handwriting emotion.
 * Run with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		// TestServer.start sets beldetra.server, so every NetTransfer post in this run goes to the
		// local server.
		HttpServer server = TestServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// what the host app's AndroidManifest.xml gives as <meta-data>
		Bundle metaData = new Bundle();
		metaData.putInt("BELDETRA_AID", 7);
		metaData.putString("BELDETRA_KEY", "example-key");
		// The meta-data is put on the package info before createInstance, as if it had been
		// declared in the manifest.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
				.applicationInfo.metaData = metaData;

		SDKAppInit.setDebugMode(true);
		SDKAppInit.createInstance(host);
		System.out.println("SDK started: AID " + SDKAppInit.AID + ", device " + SDKAppInit.deviceType);

		final CountDownLatch done = new CountDownLatch(1);
		HandWritingDetect detect = HandWritingDetect.createRecognizer(host, new InitListener() {
			public void onInit(int code) {
				System.out.println("onInit " + code);
			}
		});
		detect.prepareDetect(new HandWritingListener() {
			public void beginDetect() {
				System.out.println("beginDetect");
			}

			public void endDetect(String json) {
				System.out.println("endDetect " + json);
				done.countDown();
			}

			public void onPressureChanged(float pressure) {
				System.out.println("onPressureChanged " + pressure);
			}

			public void onSpeedChanged(float speed) {
				System.out.println("onSpeedChanged " + speed);
			}
		}, "2");
		// two strokes as the host's view would hand them on from onTouchEvent
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 6; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN
						: i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Stroke s starts at 500·s ms and moves 15 px right every 25 ms, with pressure
				// rising 0.08 a step; the second stroke runs along y 160 from 500 to 625 ms.
				detect.collectHandwriting(MotionEvent.obtain(0, s * 500 + i * 25, action, 20 + 15 * i,
						100 + 60 * s, 0.4f + 0.08f * i, 1, 0, 1, 1, 0, 0));
			}
		}
		detect.endDetect();
		// Waits at most 20 s; the server is stopped whether or not endDetect arrived.
		done.await(20, TimeUnit.SECONDS);
		server.stop(0);
	}
}
