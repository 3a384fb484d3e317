/*
 * Keeps one shared detector that starts and cancels a SpeechEmotionTask and routes results to the
 * caller's SpeechEmotionListener. createRecognizer builds the instance once. startListening stores
 * the listener in a static field that MsgVoiceHandler reads when a STOPVOICE or STOPSPEECH message
 * arrives, so results go to the most recent caller. reAnalysisVoice separately re-uploads supplied
 * data and reshapes the reply into the same JSON form.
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

public class SpeechEmotionDetect {
	
	private static SpeechEmotionDetect emodetect = null;
	private InitListener emolistener = null;
	static SpeechEmotionListener emotionlistener ;
	SpeechEmotionTask emotionTask;
	static Context paramcontexts;
	private String rc_type = null;
	private boolean isRecord = false;
	private String xfappid;
	
	/**
	 * Only the first call's InitListener is kept and notified; later calls replace just the stored
	 * context.
	 */
	public static synchronized SpeechEmotionDetect createRecognizer(Context paramContext,InitListener emoListener) {

		if( null == emodetect ){
			emodetect = new SpeechEmotionDetect( paramContext,emoListener);
		}
		paramcontexts = paramContext;
		return emodetect;
	}
	protected SpeechEmotionDetect(Context paramContext,InitListener emoListener){
		emolistener = emoListener;
		// onInit(0) runs synchronously inside the constructor, before createRecognizer returns.
		emoListener.onInit(0);
	}
	
	
static class MsgVoiceHandler extends Handler{
		private String TAG="MsgVoiceHandler";
		public MsgVoiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String, and emotionlistener must already be set by startListening.
			switch (msg.what) {
			case SDKConstant.STOPVOICE:
			{
				String result = (String)msg.obj;
				emotionlistener.onEmotionResult(result);
				break;
			}
			case SDKConstant.STOPSPEECH:
			{
				String result2 = (String)msg.obj;
				emotionlistener.onSpeechResult(result2);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}	
	}

/**
 * 从服务器重新分析音频
 */
public String  reAnalysisVoice(String voicebuffer){
	NetTransfer net = new NetTransfer();
	String retstr = net.reuploadVoice("https://api.sdk-host.example/api.php", voicebuffer);
	JSONObject respone = new JSONObject();
	try {
		JSONObject jsonObject = new JSONObject(retstr);
		String resultcode = jsonObject.getString("resultcode");
		String servertime = jsonObject.getString("servertime");
		// The success case copies rc_main, result_id and rc_main_value into the reply.
		if(resultcode.equals(SDKConstant.rescode)){
			String result = jsonObject.getString("result");
			JSONObject json1 = new JSONObject(result);
			respone.put("rc_main", json1.getString("rc_main"));
			respone.put("result_id", json1.getString("result_id"));
			respone.put("rc_main_value", json1.getString("rc_main_value"));
		}else{
			respone.put("reason", jsonObject.getString("reason"));
			Log.i("RESULTTAG", ""+jsonObject.getString("reason"));
		}
		respone.put("resultcode", resultcode);
		respone.put("servertime", servertime);
 		retstr = respone.toString();
		Log.i("recordtask",jsonObject.optString("reason"));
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
	// Returns only after net.reuploadVoice returns.
	return retstr;
}
/**
 * 停止录音。 
 */
public void stopListening(){
	try{
	if(emotionTask != null){
		// Cancelling leads the task to finish its upload and report through the handler.
		emotionTask.cancel(true);
	}
	}catch(Exception e){e.printStackTrace();}
}
/***
 * 开始录音
 * @param emotionlistener
 * @return
 */
public int startListening(SpeechEmotionListener emotionlistener) {
	SpeechEmotionDetect.emotionlistener = emotionlistener;
	// An unfinished previous task is cancelled before the new one starts.
	if(emotionTask != null && emotionTask.getStatus() != AsyncTask.Status.FINISHED) {
		emotionTask.cancel(true);
    	}
    // Uses the rc_type, isRecord and xfappid last stored by the four-argument overload; until then
    // they are null, false and null.
    emotionTask = new SpeechEmotionTask(paramcontexts, emotionlistener,rc_type,isRecord,xfappid);
    emotionTask.execute();  
    // Always returns 0.
    return 0;
}
/***
 * 设置参数并开始录音
 * @param emotionlistener
 * @param rc_type
 * @param isRecord
 * @param xfappid
 * @return
 */
public int startListening(SpeechEmotionListener emotionlistener,String rc_type,boolean isRecord,String xfappid) {
	this.rc_type = rc_type;
	this.isRecord = isRecord;
	this.xfappid = xfappid;
	return startListening(emotionlistener);
}


}
