package com.beldetra.sdk.senseface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.TestServer;
import com.beldetra.sdk.util.SDKConstant;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpressionDetectTest.JpegCamera.class)
public class ExpressionDetectTest {

	/** A camera whose picture is the given JPEG; without one, Robolectric's empty picture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback picture) {
			if (jpeg == null)
				super.takePicture(shutter, raw, picture);
			else
				picture.onPictureTaken(jpeg, null);
		}
	}

	@ClassRule
	public static TestServer server = new TestServer();

	final List<String> events = new ArrayList<String>();

	static byte[] jpeg(Color color) throws Exception {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 240);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Starts the expression screen, takes the picture and returns the answer. */
	JSONObject takePicture(byte[] picture) throws Exception {
		JpegCamera.jpeg = picture;
		events.clear();
		// each case as a newly started host app: the detector is made anew
		Field instance = ExpressionDetect.class.getDeclaredField("expressiondetect");
		instance.setAccessible(true);
		instance.set(null, null);
		ExpressionDetect detect = ExpressionDetect.createRecognizer(
				Robolectric.buildActivity(Activity.class).setup().get(), new InitListener() {
					public void onInit(int code) {
					}
				});
		// the frame's size: both keys reach the screen
		detect.setParameter("height", "240");
		detect.setParameter("width", "320");
		detect.startRateListening(new ExpressionListener() {
			public void beginDetect() {
				events.add("begin");
			}

			public void endDetect(String result, String picturePath) {
				events.add(result);
				events.add(picturePath);
			}
		}, SDKConstant.FACE_TYPE_SINGLE);
		CameraActivity screen = Robolectric.buildActivity(CameraActivity.class,
				shadowOf((Activity) detect.paramcontexts).getNextStartedActivity()).setup().get();
		assertEquals("begin", events.get(0));
		PictureView view = (PictureView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup frame = (ViewGroup) view.getChildAt(0);
		assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof MaskView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view.cmview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);

		view.imagebtn.performClick();
		for (int i = 0; i < 200 && events.size() < 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		assertArrayEquals(picture == null ? new byte[0] : picture,
				Files.readAllBytes(new File(events.get(2)).toPath()));
		return new JSONObject(events.get(1));
	}

	@Test
	public void photoIsSavedAndAnalysed() throws Exception {
		JSONObject dark = takePicture(jpeg(new Color(30, 30, 30)));
		JSONObject bright = takePicture(jpeg(new Color(230, 230, 230)));
		assertEquals("200", dark.getString("resultcode"));
		assertEquals("200", bright.getString("resultcode"));
		assertNotEquals(new JSONObject(dark.getString("result")).getString("rc_main"),
				new JSONObject(bright.getString("result")).getString("rc_main"));
	}

	@Test
	public void emptyPictureIsRefused() throws Exception {
		assertEquals("10000", takePicture(null).getString("resultcode"));
	}
}
