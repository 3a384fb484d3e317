/*
 * Stand-in for the outside speech recogniser com.iflytek.cloud, which no registry serves.
 * Only the members the SDK calls; it recognises no words.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
