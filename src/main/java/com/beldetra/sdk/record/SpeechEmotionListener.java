/*
 * Callbacks through which a recording session reports microphone volume, the start and end of
 * speech, emotion results and recognized speech text.
 */
package com.beldetra.sdk.record;

public interface SpeechEmotionListener {

    void onVolumeChanged(int volume);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    /*
     * rc_main: 情绪, result_id: 情绪对应的值, rc_main_value:参考结果
     */
    void onEmotionResult(String result);

    /*
     * 语音识别结果
     */
    void onSpeechResult(String result);

}
