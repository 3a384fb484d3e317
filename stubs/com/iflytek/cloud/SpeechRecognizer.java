/*
 * Stand-in for the outside speech recogniser com.iflytek.cloud, which no registry serves.
 * Only the members the SDK calls; it recognises no words.
 */
package com.iflytek.cloud;

import android.content.Context;

/**
 * Takes 16 kHz 16-bit mono audio through writeAudio; on stopListening it hands the listener one
 * last result in the recogniser's JSON, with empty "ws" and "ed" the milliseconds of audio written.
 */
public class SpeechRecognizer {

    private static final int SAMPLE_RATE = 16000;

    private RecognizerListener listener;
    private long bytesWritten;
    private int sn;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /** The stand-in needs none of the parameters. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        bytesWritten = 0;
        return 0;
    }

    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        bytesWritten += length;
        return 0;
    }

    public void stopListening() {
        RecognizerListener last;
        String json;
        synchronized (this) {
            last = listener;
            listener = null;
            json = "{\"sn\":" + (++sn) + ",\"ls\":true,\"bg\":0,\"ed\":"
                    + (bytesWritten * 1000 / (2 * SAMPLE_RATE)) + ",\"ws\":[]}";
        }
        if (last != null) {
            last.onResult(new RecognizerResult(json), true);
        }
    }
}
