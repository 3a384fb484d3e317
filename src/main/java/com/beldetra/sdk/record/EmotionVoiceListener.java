/*
 * Callbacks a caller implements to receive a voice session's events and result string.
 */
package com.beldetra.sdk.record;

public interface EmotionVoiceListener { 
    public void onVoiceResult(String result);

    public void onBeginOfSpeech();

    public void onEndOfSpeech();

    public void onVolumeChanged(int volume);
}
