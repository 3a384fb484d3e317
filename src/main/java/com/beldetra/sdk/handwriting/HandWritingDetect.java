/*
 * Turns a stream of touch events into averaged pen pressure and speed samples and sends them to a
 * server for a handwriting result. One shared instance comes from createRecognizer, and
 * prepareDetect must run first to set the listener and type. collectHandwriting is then fed each
 * MotionEvent and reports averaged values each time the stroke has moved more than minDistance
 * pixels. endDetect uploads the collected samples on a background thread and hands back a JSON
 * string.
 */
package com.beldetra.sdk.handwriting;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.util.SDKConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandWritingDetect {

	private static HandWritingDetect mHandWritingDetect;

	private HandWritingListener mHandWritingListener;

	private Context mContext;

	private VelocityTracker vt = null;

	private List<Float> pressureList = new ArrayList<Float>();

	private List<Float> velocityList = new ArrayList<Float>();

	private int minDistance = 20;

	private List<Float> tmpPressureList = new ArrayList<Float>();

	private List<Float> tmpVelocityList = new ArrayList<Float>();

	private float x = 0;

	private float y = 0;

	private float d = 0;

	private InitListener emolistener = null;

	private String rc_type;

	/**
	 * Only the first call builds the instance; later calls return it unchanged, so their context
	 * and listener are ignored.
	 */
	public static synchronized HandWritingDetect createRecognizer(
			Context paramContext, InitListener emoListener) {
		if (mHandWritingDetect == null)
			mHandWritingDetect = new HandWritingDetect(paramContext,
					emoListener);

		return mHandWritingDetect;
	}

	/**
	 * Reports code 0 to the listener as soon as the object is built, before any detection has
	 * started.
	 */
	protected HandWritingDetect(Context paramContext, InitListener emoListener) {
		this.mContext = paramContext;
		this.emolistener = emoListener;

		emolistener.onInit(0);
	}

	/**
	 * 开始监听用户手写行为
	 */
	public void prepareDetect(HandWritingListener mHandWritingListener,
			String type) {
		this.rc_type = type;
		this.mHandWritingListener = mHandWritingListener;
		mHandWritingListener.beginDetect();

	}

	/**
	 * 结束监听
	 */
	public void endDetect() {
		// The upload is a network call made on a new thread, so the listener's endDetect is called
		// on that thread, not the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data_press = "";
				String data_speed = "";
				// Both lists grow together at each flush in collectHandwriting, so one index walks
				// them side by side; for example, pressures 0.5 and 0.7 become "0.5,0.7" once the
				// trailing comma is cut.
				for (int i = 0; i < pressureList.size(); i++) {
					data_press += pressureList.get(i) + ",";
					data_speed += velocityList.get(i) + ",";
				}

				if (!data_press.equals("")) {
					data_press = data_press.substring(0,
							data_press.length() - 1);
					data_speed = data_speed.substring(0,
							data_speed.length() - 1);
				}

				Log.e("data_press", data_press);
				Log.e("data_speed", data_speed);

				NetTransfer mNetTransfer = new NetTransfer();
				String returndata = mNetTransfer.detectUserHandWriting(rc_type,
						data_press, data_speed);

				returndata = getEmo(returndata);
				mHandWritingListener.endDetect(returndata);

				// The lists are replaced only after the result is delivered, so samples for the
				// next upload start from empty.
				pressureList = new ArrayList<Float>();
				velocityList = new ArrayList<Float>();
			}
		}).start();
	}

	/**
	 * On a success code the reply keeps rc_main, result_id and rc_main_value from the nested
	 * result, otherwise its reason, and resultcode and servertime are copied either way. If
	 * parsing fails, a fallback with SDKConstant.JSONException, the error message and the local
	 * time in milliseconds is returned instead.
	 */
	private String getEmo(String jsonret) {

		JSONObject respone = new JSONObject();

		try {
			JSONObject jsonObject = new JSONObject(jsonret);
			String resultcode = jsonObject.getString("resultcode");
			String servertime = jsonObject.getString("servertime");

			if (resultcode.equals(SDKConstant.rescode)) {

				String result = jsonObject.getString("result");

				JSONObject json = new JSONObject(result);
				respone.put("rc_main", json.getString("rc_main"));
				respone.put("result_id", json.getString("result_id"));
				respone.put("rc_main_value", json.getString("rc_main_value"));
			} else {
				respone.put("reason", jsonObject.getString("reason"));

				Log.i("RESULTTAG", jsonObject.getString("reason") + "");
			}

			respone.put("resultcode", resultcode);
			respone.put("servertime", servertime);

			return respone.toString();

		} catch (JSONException e1) {
			JSONObject jsonret2 = new JSONObject();
			try {
				jsonret2.put("resultcode", SDKConstant.JSONException);
				jsonret2.put("reason", e1.getMessage());
				jsonret2.put("servertime", System.currentTimeMillis());

				return jsonret2.toString();
			} catch (JSONException e) {
			}
		}

		return "";
	}

	/**
	 * 收集用户手写行为
	 */
	public void collectHandwriting(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			d = 0;
			x = event.getX();
			y = event.getY();

			if (vt == null) {
				vt = VelocityTracker.obtain();
			} else {
				vt.clear();
			}
			vt.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			vt.addMovement(event);
			// Units of 1000 ms give velocities in pixels per second, and the stored speed is their
			// magnitude; for example, 30 and 40 give 50.
			vt.computeCurrentVelocity(1000);
			float vtx = vt.getXVelocity();
			float vty = vt.getYVelocity();

			float p = event.getPressure();
			// Tiny readings are rounded to zero and only values from 0 to 1 are kept, so
			// tmpPressureList can hold fewer entries than tmpVelocityList.
			if (p < 0.00099) {
				p = 0;
			}
			if (p <= 1 && p >= 0) {
				Log.e("pressure", p + "");

				tmpPressureList.add(p);
			}

			tmpVelocityList.add((float) Math.sqrt(vtx * vtx + vty * vty));

			// 滑动的累计距离大于minDistance时刷新到列表
			float dx = event.getX() - x;
			float dy = event.getY() - y;
			// Adds up path length since ACTION_DOWN or the last flush, e.g. moves of 12 and 10 px
			// give 22, which exceeds 20, flushes the averages and starts the count again.
			d += (float) Math.sqrt(dx * dx + dy * dy);

			if (d > minDistance) {
				float tmpPressure = onAverage(tmpPressureList);
				float tmpSpeed = onAverage(tmpVelocityList);

				pressureList.add(tmpPressure);
				velocityList.add(tmpSpeed);

				mHandWritingListener.onPressureChanged(tmpPressure);
				mHandWritingListener.onSpeedChanged(tmpSpeed);

				tmpPressureList = new ArrayList<Float>();
				tmpVelocityList = new ArrayList<Float>();
				d = 0;
			}

			x = event.getX();
			y = event.getY();

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			try {
				vt.recycle();
				vt = null;
			} catch (Exception e) {
			}

			// Partial samples that fell short of minDistance are dropped when the stroke ends, not
			// carried into the next stroke.
			tmpPressureList = new ArrayList<Float>();
			tmpVelocityList = new ArrayList<Float>();
			break;
		}
	}

	/**
	 * 求平均值
	 */
	private float onAverage(List<Float> tmp) {
		// An empty list gives 0/0, which in float arithmetic is NaN.
		float t = 0;
		int len = tmp.size();
		for (int i = 0; i < len; i++) {
			t += tmp.get(i);
		}
		return t / len;
	}
}
