/*
 * Keeps one shared instance that collects parameters into a serializable map and opens
 * CameraActivity with that map, plus an optional face type, in the intent extras. The listener
 * given to startRateListening is kept in a static field. When MsgHandler gets message 140, it
 * calls stopRateListening, which finishes the activity and passes the result and picture path to
 * that listener. Call setParameter before starting so the values are included.
 */
package com.beldetra.sdk.senseface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.util.SerializableMap;


public class ExpressionDetect {
    private static ExpressionDetect expressiondetect;
    private InitListener emolistener;
    static ExpressionListener recognizeListener;
	Context paramcontexts;
	static Activity ratedetect;
	SerializableMap myMap = new SerializableMap();
	/**
	 * 获取ExpressionDetect识别对象。
	 * 
	 * @param paramContext
	 *            上下文对象
	 * @param emoListener
	 *            初始化监听器
	 * @return ExpressionDetect对象
	 */
	public static synchronized ExpressionDetect createRecognizer(Context paramContext,InitListener emoListener) {
		// Only the first call's context and listener are used. Later calls return the existing
		// instance and ignore their arguments.
		if(expressiondetect == null) {
			expressiondetect = new ExpressionDetect(paramContext,emoListener);
		}
		return expressiondetect;
	}

	protected ExpressionDetect(Context paramContext,InitListener emoListener){
		paramcontexts = paramContext ;
		emolistener = emoListener;
		// onInit(0) runs during construction, so the listener is called before createRecognizer
		// returns.
		emolistener.onInit(0);
	}
	public void setParameter(String key,Object value){
		// Each call adds its key to the map, so every key set so far reaches CameraActivity.
		myMap.getMap().put(key, value);
	}
	public void startRateListening(ExpressionListener expressionListener){
		// The field is static, so each new start replaces the listener used by any earlier
		// session.
		recognizeListener=expressionListener;	        
        Intent intent=new Intent(paramcontexts,CameraActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
        paramcontexts.startActivity(intent);
		
	}
	public void startRateListening(ExpressionListener expressionListener,String faceType){
		recognizeListener=expressionListener;	        
        Intent intent=new Intent(paramcontexts,CameraActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("map", myMap);
        // This is the only difference from the one-argument overload.
        bundle.putString("faceType", faceType);
        intent.putExtras(bundle);
        paramcontexts.startActivity(intent);
		
	}
	/**
	 * Finishes the activity held in CameraActivity.detect first, then reports to the listener from
	 * the latest startRateListening.
	 */
	public static void stopRateListening(String result,String picturePath){
			CameraActivity.detect.finish();
			recognizeListener.endDetect(result,picturePath);			
	}
	
	/**
	 * Handles messages on the looper passed in: 130 only logs, 140 ends detection with msg.obj
	 * cast to String as the result.
	 */
	static class MsgHandler extends Handler {
		
		private String TAG = "MsgHandler";

		public MsgHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 130:
					Log.i(TAG, "[H_TID:" + Thread.currentThread().getId()
							+ "] Get TASK_BEGIN" + "OBJ IS :" + msg.obj + "\n");
					if (msg.obj != null) {
						((Double) msg.obj).doubleValue();
					}
					break;
					
				case 140:					
					// Stays empty when the message carries no data bundle, and Bundle.getString
					// gives null if "picFile" is absent.
					String picturePath ="";
					Bundle b = msg.getData();
					if(b!=null)
						picturePath= b.getString("picFile");
					stopRateListening((String)msg.obj,picturePath);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}
}
