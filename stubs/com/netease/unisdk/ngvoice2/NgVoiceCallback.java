/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. See NgVoiceManager for what the stand-in does.
 */
package com.netease.unisdk.ngvoice2;

/** The engine's answers, delivered on the main thread. */
public interface NgVoiceCallback {
    void onRecordFinish(boolean success, String voiceFilePath, float duration, int errorCode, String errorMsg);

    void onRecordVolumeData(String decibel, int duration);

    void onUploadFinish(boolean success, int errorCode, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, int errorCode, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success, String voiceFilePath, int errorCode);

    void onRequestPermissions(boolean success);

    void onVMInitFinish(int code);

    void onVMRegisterFinish(int code);

    void onVMRecognizeFinish(int code, int id);
}
