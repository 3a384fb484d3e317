/*
 * Holds one shared heart-rate detector tied to an activity and an init listener;
 * startListeningHeart returns 0 and stopListening returns without doing anything.
 */
package com.beldetra.sdk.heartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.beldetra.sdk.InitListener;

@SuppressLint("NewApi")
public class Emotionratedetect {


	private InitListener emolistener = null;

	/**
	 * app上下文
	 */
	private Activity myactivity;

	private Handler handledetect = new Handler(Looper.getMainLooper());

	private static Emotionratedetect emodetect = null;

	/**
	 * The first call fixes the activity and listener; later calls get the same instance.
	 */
	public static synchronized Emotionratedetect createRecognizer(
			Activity detectactivty, InitListener emoListener) {
		if (emodetect == null)
			emodetect = new Emotionratedetect(detectactivty, emoListener);

		return emodetect;
	}

	protected Emotionratedetect(Activity detectactivty,
			InitListener emoListener) {

		this.emolistener = emoListener;


		this.myactivity = detectactivty;
	}

	public int startListeningHeart() {

		return 0;
	}



	public void stopListening() {

	}



}
