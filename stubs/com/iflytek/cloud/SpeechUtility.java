/*
 * Stand-in for the outside speech recogniser com.iflytek.cloud, which no registry serves.
 * Only the members the SDK calls; it recognises no words.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** params such as "appid=..."; the stand-in needs none of them. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
