/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. See NgVoiceManager for what the stand-in does.
 */
package com.netease.unisdk.ngvoice2;

public interface TextToSpeechServerCallback {
    /** resultCode 0 on success; resultText is the voice file path. */
    void onResult(int resultCode, String message, String resultText);
}
