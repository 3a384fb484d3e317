/*
 * Records 16 kHz mono microphone audio on a background thread. It reports each frame's loudness to
 * a SpeechEmotionListener and streams the same samples to a speech recognizer, whose results are
 * posted as STOPSPEECH messages. Every 512-sample frame becomes a dB level and an FFT spectrum,
 * from which informationch2 writes peak, pitch, pause and tremor rates into lyData. A long-enough
 * sentence, or the 50 s mark, sets reanalysis, and transfer then uploads lyData and posts the
 * reply as STOPVOICE. Cancelling runs up_voice, which makes the last upload and ends the loop.
 */
package com.beldetra.sdk.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.tools.RealDoubleFFT;
import com.beldetra.sdk.util.BytesTransUtil;
import com.beldetra.sdk.util.JsonParser;
import com.beldetra.sdk.util.RecordUtil;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.sdk.util.SDKConstant;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制语音并进行识别检测
 */

public class SpeechEmotionTask extends AsyncTask<Void, Integer, Void> {

    // 音频采样率
    private int frequence = 16000;
    /**
     * Samples read per frame and the FFT length; at 16000 Hz one frame lasts 32 ms. informationch2
     * reads spectrum bins up to index 259, so this must stay at least 260.
     */
    private int bulengh = 512; // 偶数
    double wordStartTime = 0;
    /**
     * Time the last word ended; when voice resumes it is turned into the pause length in
     * milliseconds.
     */
    double alltime = 0;
    /**
     * Time pitch last fell below 30 Hz; when voicing resumes it becomes the gap used for the
     * tremor rate.
     */
    double freqtime = 0;
    /**
     * Set while a word is voiced, cleared when volume drops below BASE_NORMAL - dbOffset.
     */
    boolean wordflag = false;
    /**
     * Set on voiced frames so the low-pitch branch resets freqtime only once per unvoiced stretch.
     */
    boolean freqnullflag = false;

    private RealDoubleFFT fft;
    /**
     * Every frame's dB level; cleared when a segment is uploaded.
     */
    ArrayList<Double> fb_dArrayList = new ArrayList<Double>();

    private LyData lyData;

    /**
     * Counts falling-volume frames since the last new peak; only the first fall after a peak
     * records it.
     */
    private int fbflag = 0;
    double lastPeakDb = 0;

    /**
     * maxfre and freflag track pitch peaks the same way bingz and fbflag track volume peaks.
     */
    float maxfre = 0;
    int freflag = 0;
    double bingz = 0;

    /**
     * Voiced frames in the current word; zero means the next loud frame starts a word and needs
     * the higher BASE_MAX threshold.
     */
    int voicelength = 0;
    int freqlength = 0;

    double speedvoice = 0;
    double sponetime = 0;

    double dbStartTime = 0;
    double dbRate = 0;

    boolean flag0 = false;
    boolean flag1 = false;
    boolean flag2 = false;
    /**
     * Latest frame level, clamped at 0 and near 90 at full scale; informationch2 reads it rather
     * than taking a parameter.
     */
    int newde = 0;
    float currentFrequency = 0;

    int wordnumber = 0;
    int time = 0;
    /**
     * Subtracted from both thresholds; with 0, a word starts above 61 dB and continues above 45
     * dB.
     */
    int dbOffset = 0, mapdb = 0;
    private int BASE_NORMAL = 45;
    private int BASE_MAX = 61;
    private String TAG = "uploadvoicetag";

    AudioRecord record;
    /**
     * Loop condition of doInBackground; it is cleared only by up_voice or on cancellation.
     */
    boolean isRecording = true;

    /**
     * Allows the 50-second forced segment only once; a pause-based split also clears it.
     */
    boolean firststarttag = true;
    SpeechEmotionDetect.MsgVoiceHandler reporthandler;
    private ProgressDialog mProgressDialog = null;
    /**
     * Replies queued for the final STOPVOICE message; transfer clears it after each segment.
     */
    List<String> resultstring;
    static SpeechEmotionTask mytask;
    private Activity myactivity;
    private SpeechEmotionListener emotionlistener;
    private String rc_type;
    private boolean isRecordFlag = false; // true-保留录音文件，false-不保留录音文件
    FileOutputStream fos = null;
    String audioName = "";
    String wavAudioName = "";
    private int MAX_PAUSE_TIME = 1000;// 若停顿时间超过此值，则认为说完一句话，单位毫秒
    private int MIN_SENTENCE_TIME = 2000; // 若有效语音时间小于此值，则拼接到下一次，单位毫秒
    private String rootPath; // 录音文件保存地址
    private SpeechRecognizer mSpeech;

    /**
     * ctx must be an Activity, or the cast throws ClassCastException. The constructor only
     * prepares the handler thread, the optional dialog, the storage folder and the recognizer;
     * recording begins in doInBackground.
     */
    public SpeechEmotionTask(Context ctx, SpeechEmotionListener emotionlistener, String rc_type, boolean isRecord,
                             String xfappid) {
        this.rc_type = rc_type;
        isRecordFlag = isRecord;
        // STOPVOICE and STOPSPEECH messages are handled on this dedicated looper, not on the UI or
        // recording thread.
        HandlerThread myLooperThread = new HandlerThread("voice");
        myLooperThread.start();
        Looper looper = myLooperThread.getLooper();
        reporthandler = new SpeechEmotionDetect.MsgVoiceHandler(looper);
        resultstring = new LinkedList<String>();
        this.emotionlistener = emotionlistener;
        mytask = this;
        this.myactivity = (Activity) ctx;

        if (SDKAppInit.RecordTaskAnimation == 1) {
            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setMessage(SDKConstant.VOICESHOW);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, which leads to onCancelled and the
                    // final upload.
                    cancel(true);
                }
            });
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().getPath() + "/speechemotion";
            File f = new File(rootPath);
            if (!f.exists()) {
                f.mkdir();
            }
        } else {
            // Without mounted external storage there is no rootPath, so saving recordings is
            // switched off.
            isRecordFlag = false;
        }


        SpeechUtility.createUtility(myactivity,
                "appid=" + xfappid);
        mSpeech = SpeechRecognizer.createRecognizer(ctx, mInitListener);
        mSpeech.setParameter("domain", "iat");
        mSpeech.setParameter("language", "zh_cn");
        // 音频由 writeAudio 写入
        mSpeech.setParameter("audio_source", "-1");
        mSpeech.setParameter("vad_eos", "10000");

    }

    @Override
    protected void onPreExecute() {
        if (SDKAppInit.RecordTaskAnimation == 1) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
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

    @Override
    protected void onProgressUpdate(Integer... pro) {
    }

    /**
     * Runs the capture loop until isRecording is false or the task is cancelled. Each frame is
     * read, optionally saved as raw bytes, fed to the recognizer and turned into a dB level; then
     * any pending segment is uploaded before the FFT and the analysis run. An exception outside
     * cancellation releases the recorder and reports a RecordException as STOPVOICE.
     */
    @SuppressLint("NewApi")
    @Override
    protected Void doInBackground(Void... params) {
        try {
            int bufferSize = AudioRecord.getMinBufferSize(frequence, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Twice the minimum buffer gives slack while the loop sleeps and analyses between
            // reads.
            record = new AudioRecord(AudioSource.MIC, frequence, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            long curTime = System.currentTimeMillis();
            // The raw and wav paths share one timestamp so each segment's pair can be matched.
            if (isRecordFlag) {
                audioName = rootPath + "/" + curTime + ".raw";
                wavAudioName = rootPath + "/" + curTime + ".wav";
                File file = new File(audioName);
                fos = new FileOutputStream(file); // 建立一个可存取字节的文件
            }
            record.startRecording();
            emotionlistener.onBeginOfSpeech();
            int r = 0;
            initdata();
            // Start of the current segment; up_voice and the sentence logic measure from here.
            timebegin=System.currentTimeMillis();
            short[] buffer = new short[bulengh];
            double[] buffer0 = new double[bulengh];
            fft = new RealDoubleFFT(bulengh);
            mSpeech.startListening(mRecoListener);
            // Start of the current recognizer session, which is restarted every 60 seconds.
            long xfTimeBegin = System.currentTimeMillis();
            while (isRecording) {
                long v = 0;
                int db = -90;
                if (isCancelled()) {
                    isRecording = false;
                    return null;
                }
                time++;
                // Blocks until up to 512 samples are read; an error code is negative, so the dB
                // and copy loops below do nothing for that frame.
                int bufferReadResult = record.read(buffer, 0, bulengh);
                if (isRecordFlag) {
                    if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
                        fos.write(BytesTransUtil.getInstance().Shorts2Bytes(buffer));
                    }
                }
                // Frames are fed to the recognizer for 60 s; the frame at the limit is not fed,
                // and the session is stopped and restarted instead.
                if (System.currentTimeMillis()-xfTimeBegin<60000){
                    byte[] xfbuffer = BytesTransUtil.getInstance().Shorts2Bytes(buffer);
                    mSpeech.writeAudio(xfbuffer,0,xfbuffer.length);
                    Thread.sleep(16);
                }else{
                    mSpeech.stopListening();
                    xfTimeBegin = System.currentTimeMillis();
                    mSpeech.startListening(mRecoListener);
                }
                // The sum of squares fits in a long: 512 samples of at most 32768 squared each.
                for (int i = 0; i < bufferReadResult; i++) {
                    v += buffer[i] * buffer[i];
                    buffer0[i] = buffer[i] / 32767.0; // 读入short型数据除以32767，使其范围在-1.0到1.0之间
                }
                if (v != 0) {
                    // RMS in dBFS shifted by 90: an RMS of 3277 is 0.1 of full scale,
                    // 20*log10(0.1) = -20, giving 70. Integer division of v truncates the mean
                    // before the root.
                    db = (int) (20.0 * Math.log10(Math.sqrt(v / bufferReadResult) / 32768)); // 分贝计算
                    db += 90;
                    if (db < 0) {
                        db = 0;
                    }
                    newde = db;
                    if (SDKAppInit.DEBUG) {
                        Log.i(TAG, "声 :" + db);
                    }
                    // The listener gets a level only for non-silent frames; an all-zero frame
                    // leaves newde at its previous value.
                    emotionlistener.onVolumeChanged(db);
                }
                // A segment flagged by informationch2 on an earlier frame is uploaded here, on the
                // recording thread, so reading pauses for the network round trip.
                if (reanalysis) {
                    timebegin=System.currentTimeMillis();
                    // wavAudioName still names the segment being closed, so the reply's recordpath
                    // matches it.
                    boolean requestFlag = transfer(wavAudioName);
                    fb_dArrayList.clear();
                    lyData.clearall();
                    reanalysis = false;
                    // The recording file is rotated only when transfer returned true; otherwise
                    // the next segment keeps appending to the same raw file.
                    if (isRecordFlag && requestFlag) {
                        Log.e("segment", "while" + audioName);
                        fos.close();
                        // The closed raw file and its wav name go to RecordUtil on its own thread
                        // so the loop keeps reading.
                        new Thread(new RecordUtil(audioName, wavAudioName, frequence, bulengh)).start();
                        curTime = System.currentTimeMillis();
                        audioName = rootPath + "/" + curTime + ".raw";
                        wavAudioName = rootPath + "/" + curTime + ".wav";
                        File file = new File(audioName);
                        fos = new FileOutputStream(file); // 建立一个可存取字节的文件
                    }
                }
                fb_dArrayList.add((double) newde);
                // buffer0 is transformed by ft and then read by informationch2 as the spectrum.
                fft.ft(buffer0);
                informationch2(buffer0);
                timespan = System.currentTimeMillis() - timebegin;
                // Forces a split 50 s into the first segment if no pause has caused one;
                // firststarttag makes this happen at most once per task.
                if (timespan > 50000 && firststarttag) { // 强制分段
                    reanalysis = true;
                    firststarttag = false;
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
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    private static boolean isAECAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    @SuppressLint("NewApi")
    private static boolean isNSAvailable() {
        return NoiseSuppressor.isAvailable();
    }

    /**
     * Energy of three neighbouring spectrum values, used to find the strongest 3-bin band in a
     * frame.
     */
    private double powerj(double res, double res1, double res2) {
        return Math.abs(res1 * res1 + res * res + res2 * res2);
    }

    /**
     * Rounds half-up to 2 decimals through the exact BigDecimal of a, e.g. 33.3333 becomes 33.33.
     * new BigDecimal throws NumberFormatException for NaN or infinite a.
     */
    public double changep2(double a) {
        BigDecimal b = new BigDecimal(a);
        int saveBitNum = 2;
        return b.setScale(saveBitNum, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Analyses one FFT frame, toTransform[0], together with newde. The loop over bins 2..511 only
     * collects peaks and sums; all per-frame decisions run on its last pass, i == bulengh - 1.
     * There they update voicing state, write peak, rate, pause and tremor values into lyData, and
     * may set reanalysis to request a segment upload.
     */
    public void informationch2(double[]... toTransform) {
        double maxPower = 0;
        double spectrumSum = 0;
        double threshold = 0;

        double[] peakFrequencies = new double[2];
        int peakCount = 0;
        mapdb = 0;
        // The threshold is 12 times the mean magnitude of bins 4..259: their sum over 256 values,
        // divided by 128 and multiplied by 6.
        for (int i = 4; i < 260; i++) {
            threshold = threshold + Math.abs(toTransform[0][i]);
        }
        threshold = threshold / 128 * 2 * 3;

        for (int i = 2; i < bulengh; i++) { // fft
            if (Math.abs(toTransform[0][i]) > threshold) {
                if (peakCount == 0) {
                    // Bin to Hz with integer steps: bin 64 gives 64*16000/512 = 2000, halved to
                    // 1000. Only the first bin above threshold and the last one are kept.
                    peakFrequencies[0] = i * frequence / bulengh / 2;
                } else {
                    peakFrequencies[1] = i * frequence / bulengh / 2;
                }
                peakCount++;
            }
            if (i <= 256) {
                spectrumSum = Math.abs(toTransform[0][i]) + spectrumSum;
            }
            if (maxPower <= powerj(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i])) {
                maxPower = powerj(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i]);
            }
            // With dbOffset 0, any frame below 61 dB zeroes currentFrequency before the voicing
            // checks; a voiced continuation then recomputes it.
            if (BASE_MAX - dbOffset > newde & i == bulengh - 1) {
                currentFrequency = 0;
            }
            if (i == bulengh - 1) {
                // Hysteresis: a new word needs more than 61 dB, while a word in progress stays
                // voiced above 45 dB.
                flag0 = BASE_MAX - dbOffset < newde && voicelength == 0;
                flag1 = newde > (BASE_NORMAL) - dbOffset && voicelength != 0;
                flag2 = flag0 || flag1;
            }


            if (i == bulengh - 1 && flag2) {// 发声处理

                // Pitch weights the last peak bin twice: peaks at 500 and 1000 Hz give (2*1000 +
                // 500)/3 = 833 after integer division.
                currentFrequency = (int) (2 * peakFrequencies[1] + peakFrequencies[0]) / 3; // 频率计算
                if (bingz < newde) {
                    bingz = newde;// 存储单句最大分贝值
                    fbflag = 0;
                }
                // The first drop after a new maximum records that peak and the rate since the
                // previous peak; later drops only follow the level down.
                if (bingz > newde) {// 音量下降
                    lastPeakDb = bingz;
                    if (fbflag == 0) {
                        lyData.getLyst(lastPeakDb);
                        // dbStartTime changes meaning here: it holds the previous peak time,
                        // becomes the interval, then is reset to now.
                        dbStartTime = System.currentTimeMillis() - dbStartTime;
                        if (dbStartTime > 0 && dbStartTime < 10000) {
                            // Peaks per minute: 1500 ms between peaks gives 60/1500*1000 = 40.0.
                            // Intervals of 10 s or more are ignored.
                            dbRate = changep2((60 / dbStartTime) * 1000);
                            lyData.getLyjz(dbRate);
                        }
                        dbStartTime = System.currentTimeMillis();
                    }
                    bingz = newde;
                    fbflag++;
                }
                // Same peak logic for pitch: the first fall after a new maximum records maxfre via
                // getLyhz and a per-minute rate via getLysp.
                if (maxfre < currentFrequency) {
                    maxfre = currentFrequency;
                    freflag = 0;
                } else if (maxfre > currentFrequency) {// 频率下降
                    if (freflag == 0) {
                        lyData.getLyhz(maxfre);
                        sponetime = System.currentTimeMillis() - sponetime;
                        if (sponetime > 0 && sponetime < 10000) {
                            speedvoice = changep2((60 / sponetime) * 1000);
                            lyData.getLysp(speedvoice);
                        }
                        sponetime = System.currentTimeMillis();
                    }
                    maxfre = currentFrequency;
                    freflag++;
                }

                // Runs only on the first voiced frame of a word, when alltime still holds the time
                // the previous word ended.
                if (voicelength == 0) {// 停顿计算
                    // A pause of 1500 ms gives a rate of 40.0; gaps of 50 s or more are not
                    // recorded.
                    alltime = System.currentTimeMillis() - alltime;
                    if (alltime < 50000 && alltime > 0) {
                        double pause = changep2((60 / alltime) * 1000);
                        lyData.getLypa(pause);
                        Log.e(TAG, "停顿:" + alltime);
                        if (alltime > MAX_PAUSE_TIME) {
                            // Speaking time of the segment so far, excluding this pause: 6000 ms
                            // since timebegin with a 1500 ms pause gives 4500.
                            double speaktime = System.currentTimeMillis() - timebegin - alltime;
                            Log.e(TAG, "有效时长:" + speaktime);
                            // ------------------ 拼接逻辑 ---------------------
                            if (speaktime > MIN_SENTENCE_TIME || speaktimecount > MIN_SENTENCE_TIME) {
                                // A sentence over 2000 ms, or a backlog already over 2000 ms,
                                // flags an upload for the next loop pass. The backlog is compared
                                // before this sentence is added, so sentences of 1500 ms each
                                // trigger only on the third.
                                speaktimecount = 0;
                                reanalysis = true;
                                firststarttag = false;
                                Log.e(TAG, "断句---------------------");
                            } else {
                                // Too short to send: its time is banked and timebegin restarts, so
                                // the next sentence is measured alone.
                                speaktimecount += speaktime;
                                timebegin=System.currentTimeMillis();
                            }
                        }
                    }
                }

                // On the first voiced frame after pitch dropped below 30 Hz, the gap since then
                // becomes a per-minute tremor rate, ignored if it is 10 s or more.
                if (freqlength == 0) {// 息度计算
                    freqtime = System.currentTimeMillis() - freqtime;
                    if (freqtime > 0 && freqtime < 10000) {
                        double tremor = changep2((60 / freqtime) * 1000);
                        lyData.getLyxd(tremor);
                    }
                }
                freqlength++;
                freqnullflag = true;
                voicelength++;
                wordflag = true;
            }
            // Marks the end of a pitched stretch once; freqnullflag keeps freqtime from being
            // reset on every later low-pitch frame.
            if (i == bulengh - 1 & currentFrequency < 30 & freqnullflag) {
                freqtime = System.currentTimeMillis();
                freqnullflag = false;
                currentFrequency = 0;
                freqlength = 0;
            }
            // Word end: volume under BASE_NORMAL - dbOffset after a voiced frame resets the
            // per-word peaks and voicelength, and alltime becomes the start of the pause.
            if (i == bulengh - 1 & newde < BASE_NORMAL - dbOffset & wordflag) {// 单字结束
                wordStartTime = System.currentTimeMillis() - wordStartTime;
                try{
                double speed = changep2((60 / wordStartTime) * 1000);
                Log.i(TAG, "字数:" + (wordnumber++) + "音长:" + voicelength + "持续:" + wordStartTime / 1000 + "::" + speed);
                }catch(Exception e){
                    e.printStackTrace();
                }
                alltime = System.currentTimeMillis();
                wordflag = false;
                bingz = 0;
                maxfre = 0;
                voicelength = 0;
            }
        }

        double harmonicFactor = (maxPower / spectrumSum) * 126;
    }

    /**
     * Final upload, run on a new thread by onCancelled. It uploads lyData only if the segment is
     * older than 2000 ms and otherwise reports PARAMETERERROR. Then it ends the capture loop,
     * releases the recorder, calls onEndOfSpeech and posts all queued replies as one STOPVOICE
     * message.
     */
    Runnable up_voice = new Runnable() {
        @Override
        public void run() {
            String retstr = "";
            if (System.currentTimeMillis() - timebegin > 2000) {
                NetTransfer net = new NetTransfer();
                retstr = net.uploadVoice("https://api.speechemotion.example/api.php", SDKAppInit.AID, lyData, rc_type);
                JSONObject respone = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject(retstr);
                    String resultcode = jsonObject.getString("resultcode");
                    String servertime = jsonObject.getString("servertime");
                    // Only a reply with SDKConstant.rescode carries the nested result object; any
                    // other code is passed on with its reason.
                    if (resultcode.equals(SDKConstant.rescode)) {
                        String result = jsonObject.getString("result");
                        JSONObject json1 = new JSONObject(result);
                        respone.put("rc_main", json1.getString("rc_main"));
                        respone.put("result_id", json1.getString("result_id"));
                        respone.put("rc_main_value", json1.getString("rc_main_value"));
                    } else {
                        respone.put("reason", jsonObject.getString("reason"));
                        Log.i("RESULTTAG", jsonObject.getString("reason") + "");
                    }
                    respone.put("resultcode", resultcode);
                    respone.put("servertime", servertime);
                    if (isRecordFlag) {
                        respone.put("recordpath", wavAudioName);
                    }
                    retstr = respone.toString();
                    Log.i("recordtask", jsonObject.optString("reason"));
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

            } else {
                JSONObject jsonret = new JSONObject();
                try {
                    jsonret.put("resultcode", SDKConstant.PARAMETERERROR);
                    jsonret.put("reason", "传入的参数不正确!");
                    jsonret.put("servertime", System.currentTimeMillis());
                    retstr = jsonret.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            finishtag = true;
            resultstring.add(retstr);
            isRecording = false;
            if (record != null) {
                record.stop();
                record.release();
            }
            emotionlistener.onEndOfSpeech();
            Message msgreport = new Message();
            String result = "";
            // Each queued reply is followed by "&&", so a single reply x becomes x&&.
            for (int j = 0; j < resultstring.size(); j++) {
                result = result + resultstring.get(j) + "&&";
            }
            msgreport.what = SDKConstant.STOPVOICE;
            msgreport.obj = result;
            reporthandler.sendMessage(msgreport);
            resultstring.clear();
        }
    };

    /**
     * Creates a fresh lyData before capture; later segments reuse it after clearall.
     */
    private void initdata() {
        lyData = new LyData();
    }

    boolean finishtag = false;
    long timebegin = 0;
    long timespan = 0;
    boolean reanalysis = false; // 是否是分段而新开此次上传
    double speaktimecount = 0;// 若下一个句子说的时间太短，则尝试拼接到下一次

    /**
     * Uploads lyData for the finished segment and reduces the reply to rc_main, result_id and
     * rc_main_value or to a reason, plus resultcode, servertime and an optional recordpath; it
     * always posts the result as STOPVOICE. Returns true on success or on any failure code except
     * PARAMETERERROR. Returns false on that code or on an unparseable reply, and the caller then
     * keeps the same recording file.
     */
    private boolean transfer(String wavAudioName) {
        boolean flag = false;
        NetTransfer net = new NetTransfer();
        String retstr = net.uploadVoice("https://api.speechemotion.example/api.php", SDKAppInit.AID, lyData, rc_type);
        JSONObject respone = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(retstr);
            String resultcode = jsonObject.getString("resultcode");
            String servertime = jsonObject.getString("servertime");
            if (resultcode.equals(SDKConstant.rescode)) {
                String result = jsonObject.getString("result");
                JSONObject json1 = new JSONObject(result);
                respone.put("rc_main", json1.getString("rc_main"));
                respone.put("result_id", json1.getString("result_id"));
                respone.put("rc_main_value", json1.getString("rc_main_value"));
                flag = true;
            } else {
                respone.put("reason", jsonObject.getString("reason"));
                Log.i("RESULTTAG", jsonObject.getString("reason") + "");
                if (resultcode.equals(SDKConstant.PARAMETERERROR)) {
                    flag = false;
                } else {
                    flag = true;
                }
            }
            respone.put("resultcode", resultcode);
            respone.put("servertime", servertime);
            if (isRecordFlag) {
                respone.put("recordpath", wavAudioName);
            }
            retstr = respone.toString();
            Log.i("recordtask", jsonObject.optString("reason"));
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
            flag = false;
        }
        Log.e("RecordTask", "segment");
        Message msgreport = new Message();
        msgreport.what = SDKConstant.STOPVOICE;
        msgreport.obj = retstr;
        reporthandler.sendMessage(msgreport);
        resultstring.clear();
        return flag;
    }

    /**
     * Runs after cancel(true), whether from the dialog or from a caller. The final upload goes to
     * its own thread; when recording, the current raw file is closed and converted like any other
     * segment, and the recognizer session is stopped.
     */
    @Override
    protected void onCancelled() {
        Log.i(TAG, "onCancelled() called");
        super.onCancelled();
        new Thread(up_voice).start();
        if (isRecordFlag) {
            Log.e("segment", "over" + audioName);
            try {
                fos.close();
                new Thread(new RecordUtil(audioName, wavAudioName, frequence, bulengh)).start();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        mSpeech.stopListening();

    }

    /**
     * Only onResult acts: each recognizer result, partial or final, is forwarded unparsed as a
     * STOPSPEECH message regardless of isLast; errors are only logged.
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }

        //开始识别, 进入监听
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onResult(com.iflytek.cloud.RecognizerResult recoResult, boolean isLast) {
            Message msgreport = new Message();
            msgreport.what = SDKConstant.STOPSPEECH;
            msgreport.obj = recoResult.getResultString();
            reporthandler.sendMessage(msgreport);
        }

        @Override
        public void onError(SpeechError arg0) {
            Log.e("SpeechError-------", arg0.getErrorDescription());
        }

        @Override
        public void onEndOfSpeech() {
        }
    };

    //识别出的语音存放
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * 语音识别初始化
     **/
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("mytest", "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * Stores each result's text under its "sn" value; the LinkedHashMap keeps insertion order, so
     * concatenating the values rebuilds the sentence, and a repeated sn replaces its earlier text.
     */
    private void printResult(com.iflytek.cloud.RecognizerResult results) {//处理识别回的结果
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        Log.e("XUNFEI",resultBuffer.toString());
    }

}
