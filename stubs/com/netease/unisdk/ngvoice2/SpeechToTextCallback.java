/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. See NgVoiceManager for what the stand-in does.
 */
package com.netease.unisdk.ngvoice2;

import java.util.List;

public interface SpeechToTextCallback {
    void onResult(List<String> texts);
}
