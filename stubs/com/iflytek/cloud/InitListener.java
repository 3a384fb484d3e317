/*
 * Stand-in for the outside speech recogniser com.iflytek.cloud, which no registry serves.
 * Only the members the SDK calls; it recognises no words.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
