/*
 * Runs heart-rate detection through one shared instance: setParameter collects options in a
 * serializable map, and startRateListening stores the listener in a static field and launches
 * FacedetectActivity with that map and rc_type as extras. MsgHandler, bound to the looper it is
 * given, passes what-110 messages carrying a Double to the listener's monitor, and what-120
 * messages carrying a String to stopRateListening. stopRateListening reports the result and
 * finishes the activity's static detect instance. Both read the static listener, so
 * startRateListening must run before any message arrives.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.util.SerializableMap;


public class RateDetect{

	private static RateDetect sRatedetect = null;
	private InitListener emolistener;
	private static EmoRateListener sEmoRateListener;
    private Context mContext;
    SerializableMap myMap = new SerializableMap(); 
    private String rc_type = null;
    	
    
	static class MsgHandler extends Handler{
		private String TAG = "MsgHandler";
		public MsgHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			double msginter;
			switch(msg.what){
			// heart rate sample
			case 110:
				Log.i(TAG,"[H_TID:" + Thread.currentThread().getId()
                        + "] Get TASK_BEGIN"+"OBJ IS :"+msg.obj+"\n");
				if(msg.obj != null){
					// The cast expects a Double in obj; any other boxed type throws
					// ClassCastException, while null is skipped above.
					msginter = (Double)msg.obj;
					sEmoRateListener.monitor(msginter);
				}
				break;
			// detection finished with a result
			case 120:
				String result = (String)msg.obj;
				stopRateListening(result);
				break;
			default:
				break;
			}
			super.handleMessage(msg); 	
		}
	}
	
	
	
	
	/**
	 * Only the first call builds the instance, so later calls ignore their context and listener,
	 * and the activity is always launched from the first context.
	 */
	public synchronized static RateDetect createRecognizer(Context paramContext, InitListener listener) {
	    if (sRatedetect == null)
	        sRatedetect = new RateDetect(paramContext, listener);
	    return sRatedetect;
	}

	
	protected RateDetect(Context paramContext, InitListener listener) {
		this.mContext = paramContext;
	    emolistener = listener;
	    // onInit(0) runs inside the constructor, so the listener must be non-null.
	    emolistener.onInit(0);
	} 
	
	
	public void setParameter(String key, Object value){
		// Each call adds its key to the map, keeping the keys set before.
		myMap.getMap().put(key, value);
	}
	
	
 
	public void startRateListening(EmoRateListener emoRateListener) {
		 sEmoRateListener=emoRateListener;
		 Intent intent=new Intent(mContext, FacedetectActivity.class);  
	     Bundle bundle = new Bundle();  
	     bundle.putSerializable("map", myMap);  
	     intent.putExtras(bundle);
	     intent.putExtra("rc_type", rc_type);
	     mContext.startActivity(intent);
	}
	
    /**
     * rc_type stays on the shared instance, so a later one-argument call reuses the last value set
     * here.
     */
    public void startRateListening(EmoRateListener detectfaceListener, String rcType){
    	rc_type=rcType;
    	startRateListening(detectfaceListener);
    }
	
	
	public static void stopRateListening(String result){
		sEmoRateListener.endDetect(result);
		FacedetectActivity.detect.finish();
	}
	
	
	
}
