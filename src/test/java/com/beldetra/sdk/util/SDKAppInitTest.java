package com.beldetra.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.beldetra.sdk.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKAppInitTest {

	@After
	public void tearDown() {
		SDKAppInit.RecordTaskAnimation = 0;
	}

	@Test
	public void createInstanceReadsHostMetaDataAndDeviceId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field instance = SDKAppInit.class.getDeclaredField("mApp");
		instance.setAccessible(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// a host app without any meta-data: the defaults stay
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = null;
		instance.set(null, null);
		SDKAppInit.createInstance(app);
		assertEquals(0, SDKAppInit.RecordTaskAnimation);

		instance.set(null, null);
		Bundle metaData = new Bundle();
		metaData.putInt("BELDETRA_AID", 7);
		metaData.putString("BELDETRA_KEY", "host-key");
		metaData.putInt("BELDETRA_RecordTaskAnimation", 1);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = metaData;
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860012345");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		SDKAppInit.createInstance(host);

		assertEquals(7, SDKAppInit.AID);
		assertEquals("host-key", SDKAppInit.KEY);
		assertEquals(1, SDKAppInit.RecordTaskAnimation);
		assertEquals("android", SDKAppInit.deviceType);
		assertEquals("89860012345", SDKAppInit.deviceId);
	}

	@Test
	public void registerforuidKeepsTheServersUid() throws Exception {
		HttpServer server = TestServer.start();
		SDKAppInit.mContext = RuntimeEnvironment.getApplication();
		SDKAppInit.deviceId = "device";
		SDKAppInit.uid = "device";

		SDKAppInit.registerforuid("qq", "alice", "secret-pw");
		for (int i = 0; i < 100 && SDKAppInit.uid.equals("device"); i++)
			Thread.sleep(50);
		String uid = SDKAppInit.uid;
		Map<String, ?> kept = SDKAppInit.mContext.getSharedPreferences("beldetra_sdk", 0).getAll();
		assertTrue(kept.containsValue(uid));
		for (String key : kept.keySet())
			assertFalse(key.contains("secret-pw"));
		server.stop(0);

		// the kept uid is taken without a request: with the server gone a request would give deviceId
		SDKAppInit.uid = "device";
		SDKAppInit.registerforuid("qq", "alice", "secret-pw");
		Thread.sleep(500);
		assertEquals(uid, SDKAppInit.uid);
	}
}
