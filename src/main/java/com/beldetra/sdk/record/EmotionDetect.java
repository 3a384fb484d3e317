/*
 * Runs voice emotion detection through one shared instance that starts a RecordTask, an AsyncTask,
 * with the most recent context, the listener, rc_type and a record flag. The listener is also kept
 * in a static field that MsgVoiceHandler reads when a STOPVOICE message arrives, passing the
 * String obj to onVoiceResult. reAnalysisVoice uploads a voice buffer through NetTransfer and
 * turns the JSON reply into a smaller JSON string. Starting a new session cancels any task that
 * has not finished.
 */
package com.beldetra.sdk.record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.util.SDKConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionDetect{
    
	static  EmotionVoiceListener emotionlistener;
	private InitListener emolistener =null;
	private static EmotionDetect emodetect = null;
	static Context paramcontexts = null;
	RecordTask rts;
	private String rc_type = null;
	private boolean isRecord = false;
	
	/**
	 * The instance is built once, but paramcontexts is replaced on every call, so each RecordTask
	 * gets the latest context.
	 */
	public synchronized static EmotionDetect createRecognizer(Context paramContext, InitListener listener) {
	    if (emodetect == null)
	    	emodetect = new EmotionDetect(paramContext, listener);
	    paramcontexts = paramContext;
	    
	    return emodetect;
	}
	
	protected EmotionDetect(Context paramContext, InitListener listener) {
	    emolistener = listener;
	    emolistener.onInit(0);
	} 
	
	
	
	static class MsgVoiceHandler extends Handler{
		private String TAG = "MsgVoiceHandler";
		public MsgVoiceHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// voice analysis result
			case SDKConstant.STOPVOICE:
				Log.i(TAG,"[H_TID:" + Thread.currentThread().getId()
                        + "] Get TASK_BEGIN"+"OBJ IS :"+msg.obj+"\n");
				
				String result = (String)msg.obj;
				emotionlistener.onVoiceResult(result);
				break;
			default:
				break;
			}
			super.handleMessage(msg); 	
		}
	}
	
    /**
     * Calls reuploadVoice on the caller's thread and returns JSON holding resultcode and
     * servertime. It adds rc_main, result_id and rc_main_value when resultcode matches
     * SDKConstant.rescode, and reason otherwise. Any JSONException, such as a missing key, instead
     * yields resultcode SDKConstant.JSONException, the exception message and the local time in
     * milliseconds.
     */
    public String reAnalysisVoice(String voicebuffer){
    	NetTransfer net = new NetTransfer();
        String RESTFUL_API = "https://api.sdk-service.example/api.php";     
        String retstr = net.reuploadVoice(RESTFUL_API, voicebuffer);
        
        JSONObject respone = new JSONObject();
        try {
			JSONObject job = new JSONObject(retstr);
			String resultcode = job.getString("resultcode");
			String servertime = job.getString("servertime");
			if(resultcode.equals(SDKConstant.rescode)){
				String result = job.getString("result");
				// The result field is itself JSON text, so it is parsed a second time.
				JSONObject json1 = new JSONObject(result);
				respone.put("rc_main", json1.getString("rc_main"));
				respone.put("result_id", json1.getString("result_id"));
				respone.put("rc_main_value", json1.getString("rc_main_value"));
			}else{
				respone.put("reason", job.getString("reason"));
				Log.i("RESULTTAG", job.getString("reason") + "");
			}
			respone.put("resultcode", resultcode);
			respone.put("servertime", servertime);
			retstr = respone.toString();
			Log.i("recordtask", job.optString("reason"));
		} catch (JSONException e) {
			JSONObject jsonret = new JSONObject();
			try {
				jsonret.put("resultcode", SDKConstant.JSONException);
				jsonret.put("reason", e.getMessage());
				jsonret.put("servertime", System.currentTimeMillis());
				retstr = jsonret.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				
			}
		}
        
        
        return retstr;
    }
  
    
	public void stopListening(){
        try{
        	// Does nothing if no session was started.
        	if(rts != null){
        		rts.cancel(true);
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        }
	}
	
	
	
	public void stopRateListening(){
		
	}
	
	public int startRateListening(EmotionVoiceListener recognizeListener) {
		
		return 0;
	}
	
	
	/**
	 * rc_type and isRecord stay on the shared instance, so later one-argument calls reuse them.
	 */
	public int startListening(EmotionVoiceListener recognizeListener, String rcType, boolean flag) {
		rc_type = rcType;
		isRecord = flag;
		return startListening(recognizeListener);
	}
	
	public int startListening(EmotionVoiceListener recognizeListener) {
		
		EmotionDetect.emotionlistener = recognizeListener;
		// An AsyncTask runs only once, so each call builds a new RecordTask and first cancels one
		// still pending or running.
		if(rts != null && rts.getStatus() != AsyncTask.Status.FINISHED){
			rts.cancel(true);
		}
		rts= new RecordTask(paramcontexts, recognizeListener, rc_type, isRecord);			
		rts.execute();
		
		// Returns 0 on every call.
		return 0;
	}


}
