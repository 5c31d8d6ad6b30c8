/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. See NgVoiceManager for what the stand-in does.
 */
package com.netease.unisdk.ngvoice2;

public interface TextToSpeechCallback {
    /** The path of the generated voice file, or "" when none was generated. */
    void onResult(String voiceFile);
}
