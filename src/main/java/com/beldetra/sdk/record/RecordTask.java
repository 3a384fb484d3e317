/*
 * Records microphone audio at 8000 Hz in 256-sample frames on a background task. Each frame
 * becomes a level in dB and a spectrum, and timing and pitch features are pushed into lyData. The
 * first 40 frames set dbOffset. After that, informationch2 runs on every frame and sets reanalysis
 * when a long pause follows enough speech. The frame loop then calls transfer to upload lyData,
 * posts the reply to reporthandler and starts a new raw file. Cancelling ends the loop, and
 * onCancelled runs up_voice, which uploads the rest, stops the recorder, notifies the listener and
 * quits the handler's looper.
 */
package com.beldetra.sdk.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.tools.RealDoubleFFT;
import com.beldetra.sdk.util.BytesTransUtil;
import com.beldetra.sdk.util.RecordUtil;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.sdk.util.SDKConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTask extends AsyncTask<Void, Integer, Void> {
	// 采样率与FFT长度
	private int frequence = 8000;
	private int bulengh = 256;
	/**
	 * Each of these holds either a start time from System.currentTimeMillis or, once the matching
	 * event arrives, the milliseconds elapsed since it; alltime, for example, is set at a word's
	 * end and becomes the pause length at the next onset.
	 */
	double wordStartTime = 0,alltime=0,freqtime=0;
	/**
	 * Float copies of the sample rate and frame length used to turn an index into Hz as
	 * i*8000/256/2, so index 20 maps to 312.5 Hz.
	 */
	float frequ2=8000,lengfft=256;
	boolean wordflag = false,freqnullflag=false;
	private RealDoubleFFT fft;
	ArrayList<Double> fb_dArrayList = new ArrayList<Double>();
	private LyData lyData;
	private int fbflag = 0;
	/**
	 * bingz follows the rising level of the current voiced run, and lastPeakDb keeps that peak
	 * once the level starts to fall.
	 */
	double lastPeakDb = 0,bingz=0;
	float maxfre=0;
	int freflag=0;
	int voicelength=0,freqlength=0;
	double speedvoice=0,sponetime=0;
	double dbStartTime=0;
	double dbRate=0;
	boolean flag0,flag1,flag2=false;
	int newde=0;
	float currentFrequency=0;
	int wordnumber=0;
	int time=0;
	int dbOffset=0,mapdb=0;
	/**
	 * A run starts only when the level exceeds BASE_MAX-dbOffset but continues while it stays
	 * above BASE_NORMAL-dbOffset, so dips between the two do not end a word.
	 */
	private int BASE_NORMAL=45;
	private int BASE_MAX=61;
	private String TAG="uploadvoicetag";
	AudioRecord record;
	/**
	 * Loop condition for doInBackground; up_voice clears it when the final upload finishes.
	 */
	boolean isRecording = true;
	/**
	 * Allows one forced split after 50 s; any split, forced or from a pause, clears it.
	 */
	boolean firststarttag=true;
	EmotionDetect.MsgVoiceHandler reporthandler;
	private ProgressDialog mProgressDialog = null;
	List<String> resultstring;
	static RecordTask mytask;
	private Activity myactivity;
	private EmotionVoiceListener emotionlistener;
	private String rc_type;
	private String rootPath;//录音文件目录
	private boolean isRecordFlag = false;
	FileOutputStream fos = null;
	String audioName = "";
	String wavAudioName = "";
	/**
	 * Starts a dedicated HandlerThread so reporthandler delivers results on its own looper; when
	 * RecordTaskAnimation is 1, ctx must be an Activity because it is cast for later dialog
	 * dismissal.
	 */
	public RecordTask(Context ctx, EmotionVoiceListener emotionlistener,String rc_type,boolean isRecord) {
		this.rc_type=rc_type;
		this.isRecordFlag = isRecord;
		HandlerThread htreport = new HandlerThread("voice");
		htreport.start();
		Looper threadLooper = htreport.getLooper();
		this.reporthandler=new EmotionDetect.MsgVoiceHandler(threadLooper);
		this.resultstring = new LinkedList<String>();
		this.emotionlistener = emotionlistener;
		mytask=this;
		if(SDKAppInit.RecordTaskAnimation==1){
			mProgressDialog = new ProgressDialog(ctx);// 初始化mProgressDialog
			mProgressDialog.setMessage(SDKConstant.VOICESHOW);
			mProgressDialog.setCancelable(true);

			myactivity = (Activity) ctx;
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, which leads to onCancelled and the
					// final upload.
					cancel(true);
				}
			});
		}
		// Without mounted external storage, file recording is switched off whatever isRecord said,
		// so fos is never opened.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			rootPath = Environment.getExternalStorageDirectory().getPath() + "/sdkrecord";
			File f = new File(rootPath);
			if(!f.exists()){
				f.mkdir();
			}
		}else{
			isRecordFlag = false;
		}
	}

	protected void onPreExecute() {
		if(SDKAppInit.RecordTaskAnimation==1){
			mProgressDialog.show();
			}
	}

protected void onPostExecute(Void v) {
	// myactivity is only set when the dialog was created, so without it there is nothing to
	// dismiss.
	if (myactivity != null) {
			myactivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
					}
				}
			});
		}
	}


//计算功率谱第一个最大峰能量
private double powerj(double real, double imagine,double imagine2){
	// Sum of squares of three consecutive values, used only to compare candidate peaks with each
	// other.
	return Math.abs(real*real+imagine*imagine+imagine2*imagine2);
}

//保留小数
public double changep2(double changef2)
{
	// Rounds half-up to two places, e.g. 120.456 becomes 120.46; a NaN or infinite argument makes
	// the BigDecimal constructor throw NumberFormatException.
	BigDecimal bdf= new BigDecimal(changef2);
	int m=2; //要保留的位数
	bdf=bdf.setScale(m, BigDecimal.ROUND_HALF_UP);
	return bdf.doubleValue();
}

/**
 * Called once per frame after calibration with the frame array in lastMags[0]; the level-driven
 * state changes sit behind i==bulengh-1, so they run once per frame after the scan has found the
 * peaks.
 */
public void informationch2(double[]... lastMags){
	double maxPower = 0;
	float max=0;
	double spectrumSum=0;
	double threshold=0;
	double[] peakFrequencies=new double[2];
	double o=0;
	int peakCount=0;
	mapdb=0;
	for(int i=2;i<bulengh/2+2;i++){
		threshold +=Math.abs(lastMags[0][i]);
	}
	// Threshold is three times the mean magnitude of indices 2 to 129 (128 values); a mean of 0.01
	// gives 0.03.
	threshold=(threshold/(bulengh/2))*3;
	for (int i = 2; i < bulengh; i++) {
		
		//动态阈值判断
		if(Math.abs(lastMags[0][i])>threshold){
			// The first index above threshold fills slot 0 and every later one overwrites slot 1,
			// so slot 1 ends as the highest such index.
			if(peakCount==0){
				peakFrequencies[0]=i*frequ2/lengfft/2;
			}else{
				peakFrequencies[1]=i*frequ2/lengfft/2;
			}
			peakCount++;
		}
		
		//求功率谱的和
		if(i<=bulengh/2){
			spectrumSum+=Math.abs(lastMags[0][i]);
		}
		//取得第一个主峰
		if(maxPower<=powerj(lastMags[0][i-2],lastMags[0][i-1],lastMags[0][i])){
			maxPower=powerj(lastMags[0][i-2],lastMags[0][i-1],lastMags[0][i]);
			if(i<200){
				max=i*frequ2/lengfft/2;	
			}
		}
		if((i==(bulengh-1))&(BASE_MAX-dbOffset>newde)){
			currentFrequency=0;
		}
		if(i==(bulengh-1)){
			// Hysteresis example with dbOffset 0: level 50 cannot start a run (needs over 61), but
			// once voicelength is non-zero, 50 keeps it going (needs over 45).
			flag0=(BASE_MAX-dbOffset)<newde&voicelength==0;
			flag1=newde>BASE_NORMAL-dbOffset&voicelength!=0;
			flag2=flag0|flag1;
		}
		if(i==(bulengh-1)&flag2){
			// The cast applies before the division by 3, so peaks 156.25 and 312.5 give
			// (int)781.25/3 = 781/3 = 260.
			currentFrequency=(int)(peakFrequencies[0]+peakFrequencies[1]*2)/3;
			if(bingz<newde){
				bingz=newde;
				fbflag = 0;
			}
			// The first fall after a rise reports the peak once; fbflag stops repeat reports until
			// a new rise resets it.
			if(bingz>newde){
				lastPeakDb = bingz;
				if(fbflag==0){
					lyData.getLyst(lastPeakDb);//获取音强数据
					// On the first peak dbStartTime is still 0, so the elapsed value is the whole
					// clock reading and fails the 10000 ms check.
					dbStartTime=System.currentTimeMillis()-dbStartTime;
					if(dbStartTime>0&dbStartTime<10000){
						// Converts the gap between peaks into a per-minute rate: 500 ms gives
						// 60/500*1000 = 120.
						dbRate=changep2(60/dbStartTime*1000);
						lyData.getLyjz(dbRate);//获取节奏数据
					}
					dbStartTime=System.currentTimeMillis();
				}
				bingz=newde;
				fbflag++;
			}
			// Frequency peaks follow the same rise-then-first-fall pattern, reporting maxfre
			// through getLyhz and the gap between peaks through getLysp.
			if(maxfre<currentFrequency){
				maxfre=currentFrequency;
				freflag=0;
			}else{
					if(maxfre>currentFrequency){
						if(freflag==0){
							lyData.getLyhz(maxfre);
							sponetime=System.currentTimeMillis()-sponetime;
							if(sponetime>0&sponetime<10000){
								//获取语速数据
								speedvoice=changep2(60/sponetime*1000);
								lyData.getLysp(speedvoice);
								}
							sponetime=System.currentTimeMillis();
						}
						maxfre=currentFrequency;
						freflag++;
					}
			}
			// voicelength 0 means this is the first voiced frame of a word, so alltime now becomes
			// the pause since the previous word ended.
			if(voicelength==0){
				alltime=System.currentTimeMillis()-alltime;
				if(alltime<50000&alltime>0){
					double pause=changep2(60/alltime*1000);
					lyData.getLypa(pause);//获取停顿数据
					Log.e(TAG, "停顿:"+alltime);
					
					if(alltime>MAX_PAUSE_TIME){
						double speaktime=System.currentTimeMillis()-timebegin-alltime;
						Log.e(TAG, "有效时长:"+speaktime);
						// Short stretches add up in speaktimecount until either the current
						// stretch or the total exceeds 2000 ms; e.g. 1500 then 800 accumulate to
						// 2300, and the next long pause sets reanalysis for the frame loop.
						if(!(speaktime>MIN_SENTENCE_TIME)&&!(speaktimecount>MIN_SENTENCE_TIME))
						{
							speaktimecount+=speaktime;
							timebegin=System.currentTimeMillis();
						}
						else{
							speaktimecount=0;
							reanalysis=true;
							firststarttag=false;
							Log.e(TAG, "断句---------------------");
							}
					}	
				}
			}
			// freqlength 0 marks the first voiced frame after the frequency dropped out, so
			// freqtime becomes the length of that gap.
			if(freqlength==0){
				freqtime=System.currentTimeMillis()-freqtime;
				if(freqtime>0&freqtime<10000){
					double tremor=changep2(60/freqtime*1000);
					lyData.getLyxd(tremor);//获取频率颤动数据
				}
				
			}
			freqlength++;
			freqnullflag=true;
			voicelength++;
			wordflag = true;
		}
		/*频率过低，视为一个停止状态*/
		if((i==(bulengh-1))&(currentFrequency<30)&freqnullflag){
			freqtime=System.currentTimeMillis();
			freqnullflag=false;
			currentFrequency=0;
			freqlength=0;
		}
		/*音强降下来，记录一个字的数据*/
		if((i==(bulengh-1))&(newde<(BASE_NORMAL-dbOffset))&wordflag){
			wordStartTime=System.currentTimeMillis()-wordStartTime;	
			// If wordStartTime were 0 the rate would be infinite and changep2 would throw; the
			// catch keeps the frame loop running.
			try{
				double yysp=changep2(60/wordStartTime*1000);
				Log.i(TAG, "字数:"+wordnumber++ +"音长:"+voicelength+"持续:"+wordStartTime/1000+"::"+yysp);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// The word's end starts the pause timer that the next onset reads.
			alltime=System.currentTimeMillis();
			wordflag = false;
			bingz=0;
			maxfre=0;
			voicelength=0;	
		}
	}
	//计算谐波因子
	double harmonicFactor=maxPower/spectrumSum*126;
}


@Override
protected void onProgressUpdate(Integer... progress) {
}

@Override
protected void onCancelled() {
	// Reached after cancel(true); doInBackground sees isCancelled and leaves its loop, while the
	// upload and recorder teardown run in up_voice on a new thread.
	Log.i(TAG, "onCancelled() called");
	super.onCancelled();
	new Thread(up_voice).start();
	if(isRecordFlag){
		Log.e("segment","over"+audioName);
		try {
			fos.close();//关闭录音文件
			// The closed raw file is handed to RecordUtil on its own thread together with the .wav
			// name.
			new Thread(new RecordUtil(audioName,wavAudioName,frequence,bulengh)).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

boolean finishtag=false;
long timebegin=0,timespan=0;
/**
 * Set by informationch2 or the 50 s check; the frame loop consumes and clears it.
 */
boolean reanalysis=false;
double speaktimecount=0.0;
private int MAX_PAUSE_TIME=1000;
private int MIN_SENTENCE_TIME=2000;
private void initdata(){
	lyData = new LyData();
}

/**
 * Uploads the current lyData and posts the reshaped reply to reporthandler; a true result tells
 * the frame loop to close and rotate the raw file.
 */
private boolean transfer(String wavAudioName){
	boolean flag = false;
	NetTransfer net = new NetTransfer();
	String retstr = net.uploadVoice("https://api.sdk-host.example/api.php", SDKAppInit.AID, lyData,rc_type);
	JSONObject respone = new JSONObject();
	try {
		JSONObject jsonObject = new JSONObject(retstr);
		String resultcode = jsonObject.getString("resultcode");
		String servertime = jsonObject.getString("servertime");
		if(resultcode.equals(SDKConstant.rescode)){
			String result = jsonObject.getString("result");
			JSONObject json1 = new JSONObject(result);
			respone.put("rc_main", json1.getString("rc_main"));
			respone.put("result_id", json1.getString("result_id"));
			respone.put("rc_main_value", json1.getString("rc_main_value"));
			flag = true;
		}else{
			respone.put("reason", jsonObject.getString("reason"));
			Log.i("RESULTTAG", ""+jsonObject.getString("reason"));
			// Any failure code other than PARAMETERERROR still counts as handled, so the segment's
			// file is rotated.
			if(!resultcode.equals(SDKConstant.PARAMETERERROR))
				flag = true;
			else
				flag = false;
		}
		respone.put("resultcode", resultcode);
		respone.put("servertime", servertime);
		if(isRecordFlag){
			respone.put("recordpath", wavAudioName);
		}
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
		// An unparseable reply returns false, so the current raw file keeps receiving audio.
		flag = false;
	}
	
	
	Log.e("RecordTask", "segment");
	Message msgreport = new Message();
    msgreport.what = SDKConstant.STOPVOICE;
    msgreport.obj = retstr;
    reporthandler.sendMessage(msgreport);
    // Clearing here means up_voice later joins only results added after this point.
    resultstring.clear();
    return flag;
}

Runnable up_voice = new Runnable(){

	@Override
	public void run() {
		String retstr = "";
		// A final segment only 2000 ms or less after timebegin is not uploaded; a PARAMETERERROR
		// result is reported instead.
		if(System.currentTimeMillis()-timebegin>2000){
			NetTransfer net = new NetTransfer();
			retstr = net.uploadVoice("https://api.sdk-host.example/api.php", SDKAppInit.AID, lyData,rc_type);
			JSONObject respone = new JSONObject();
			try {
				JSONObject jsonObject = new JSONObject(retstr);
				String resultcode = jsonObject.getString("resultcode");
				String servertime = jsonObject.getString("servertime");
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
				if(isRecordFlag){
					respone.put("recordpath", wavAudioName);
				}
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
		}else{
			JSONObject jsonret = new JSONObject();
			try {
				jsonret.put("resultcode", SDKConstant.PARAMETERERROR);
				jsonret.put("reason", "传入的参数不正确!");
				jsonret.put("servertime", System.currentTimeMillis());
				retstr = jsonret.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		finishtag=true;
		resultstring.add(retstr);
		isRecording = false;
		if(record!=null){
			record.stop();
			record.release();
		}
		emotionlistener.onEndOfSpeech();
		Message msgreport = new Message();
		String result="";
		// Each entry is followed by "&&", so a single result arrives as "{...}&&".
		for(int j=0;j<resultstring.size();j++){
			result+=resultstring.get(j)+"&&";
			}
		msgreport.what = SDKConstant.STOPVOICE;
	    msgreport.obj = result;
	    reporthandler.sendMessage(msgreport);
	    resultstring.clear();
	    // quitSafely lets the message just sent be delivered before the looper stops.
	    reporthandler.getLooper().quitSafely();
	}
	
};
	@SuppressLint("NewApi")
	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			int bufferSize = AudioRecord.getMinBufferSize(frequence,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Twice the minimum buffer gives room while a frame is being processed.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,bufferSize * 2);
			long curTime = System.currentTimeMillis();
			if(isRecordFlag){
				audioName = rootPath+"/"+curTime+".raw";
				wavAudioName=rootPath+"/"+curTime+".wav";
				File file = new File(audioName);
				fos = new FileOutputStream(file);
				
			}
			record.startRecording();
			emotionlistener.onBeginOfSpeech();
			int r = 0;
			initdata();
			timebegin=System.currentTimeMillis();
			// 256 samples at 8000 Hz is 32 ms per frame, so frame 40 falls about 1.28 s in.
			short[] buffer = new short[bulengh];
			double[] buffer0 = new double[bulengh];
			fft = new RealDoubleFFT(bulengh);
			while (isRecording) {
				long v = 0;
				int db=-90;
				if (isCancelled()) {
					isRecording = false;
					// Returning after cancellation means AsyncTask calls onCancelled rather than
					// onPostExecute.
					return null;
				}
				time++;
				int bufferReadResult = record.read(buffer, 0, bulengh);
				if(isRecordFlag&&AudioRecord.ERROR_INVALID_OPERATION!=bufferReadResult){
					fos.write(BytesTransUtil.getInstance().Shorts2Bytes(buffer));
				}
				
				for (int i = 0; i < bufferReadResult; i++){
					// Each product is at most 32768 squared, which fits an int, and the running
					// sum is a long.
					v += buffer[i] * buffer[i];
					buffer0[i] = buffer[i]/32767.0;
				}
				// A silent frame leaves newde at its previous value rather than 0.
				if(v != 0){
					// Level is RMS in dBFS shifted up by 90 and floored at 0: an RMS of 3276.8
					// gives -20 + 90 = 70.
					db=(int) (20.0*Math.log10(Math.sqrt((v) / bufferReadResult)/32768.0));
					db+=90;
					if(db<0){
						db=0;
					}
					newde=db;
					if(SDKAppInit.DEBUG){
					Log.i(TAG, "声 :"+db);
					}
					emotionlistener.onVolumeChanged(db);
				}
				
				if(reanalysis)
				{
					timebegin=System.currentTimeMillis();
					boolean requestFlag = transfer(wavAudioName);
					fb_dArrayList.clear();
					lyData.clearall();
					reanalysis=false;
					// The file is only rotated after a successful transfer, and conversion of the
					// finished file runs on its own thread.
					if(isRecordFlag&&requestFlag){
						Log.e("segment", "while"+audioName);
						fos.close();
						new Thread(new RecordUtil(audioName,wavAudioName,frequence,bulengh)).start();
						curTime = System.currentTimeMillis();
						audioName = rootPath+"/"+curTime+".raw";
						wavAudioName=rootPath+"/"+curTime+".wav";
						File file = new File(audioName);
						fos = new FileOutputStream(file);
					}
				}
				// Frames 11 to 39 (29 levels) feed the calibration; the first ten are skipped.
				if(10 < time & time < 40){
					fb_dArrayList.add(Double.valueOf(newde));
				}
				if(time == 40){
					double k =0;
					int leng =fb_dArrayList.size(); 
					if(leng>0){
						for(int i=0;i<leng;i++){
							k+=fb_dArrayList.get(i);
						}
						// An average of 40 gives dbOffset 4, lowering the thresholds to 57 and 41.
						dbOffset = (int)(44.0-(changep2(k/leng)));
						Log.e(TAG, "平均值:"+changep2(k/leng)+"调整值："+dbOffset);
					}
				}
				// buffer0 is passed to fft.ft and then read by informationch2 as lastMags[0].
				fft.ft(buffer0);
				if(time > 40){
					informationch2(buffer0);
					timespan=System.currentTimeMillis()-timebegin;
					// Forces one upload after 50 s even if no long pause has triggered a split.
					if(timespan>50000&firststarttag){
						reanalysis=true;
						firststarttag=false;
					}
				}
			}
			Log.v("The DOS available:", "::");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			// 录音或文件失败（非取消）：释放录音与文件，并把错误告诉监听者
			if (!isCancelled()) {
				if (record != null) {
					record.release();
				}
				JSONObject jsonret = new JSONObject();
				try {
					jsonret.put("resultcode", SDKConstant.RecordException);
					jsonret.put("reason", e.toString());
					jsonret.put("servertime", System.currentTimeMillis());
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message msgreport = new Message();
				msgreport.what = SDKConstant.STOPVOICE;
				msgreport.obj = jsonret.toString();
				reporthandler.sendMessage(msgreport);
				reporthandler.getLooper().quitSafely();
			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	private static boolean isAECAvailable(){
		return AcousticEchoCanceler.isAvailable();
	}
	
	@SuppressLint("NewApi")
	private static boolean isNSAvailable(){
		return NoiseSuppressor.isAvailable();
	}
	
}
