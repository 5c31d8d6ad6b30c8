/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. See NgVoiceManager for what the stand-in does.
 */
package com.netease.unisdk.ngvoice2;

/** The engine's settings, filled by the channel from ngVoiceInit and ngVoiceSetProp. */
public final class NgVoiceSettings {
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS = "语音功能需要使用麦克风，请允许录音权限";

    /** Voice server address, user agent and user of the uploads. */
    public static String url = "";
    public static String useragent = "";
    public static String uid = "";
    public static String host = "";
    public static String tousers = "";
    public static String keep_type = "";
    public static String lang = "";
    /** Folder for recordings and downloads; empty means the app cache. */
    public static String local_path = "";

    /** Recording limits in milliseconds; 0 means no limit. */
    public static int maxDuration = 60000;
    public static int minDuration = 1000;
    /** 0 = AMR (AMR-WB when use_AMRWB is 1), 1 = WAV (16-bit PCM, mono). */
    public static int record_format = 0;
    public static int bit_rate = 12200;
    public static int sampling_rate = 8000;
    public static int use_AMRWB = 0;

    public static boolean use_filePack = false;
    public static boolean supportMultiPlay = false;

    private NgVoiceSettings() {
    }

    public static String settingToString() {
        return "url=" + url + ", useragent=" + useragent + ", uid=" + uid + ", host=" + host + ", tousers=" + tousers
                + ", keep_type=" + keep_type + ", lang=" + lang + ", local_path=" + local_path + ", maxDuration="
                + maxDuration + ", minDuration=" + minDuration + ", record_format=" + record_format + ", bit_rate="
                + bit_rate + ", sampling_rate=" + sampling_rate + ", use_AMRWB=" + use_AMRWB + ", use_filePack="
                + use_filePack + ", supportMultiPlay=" + supportMultiPlay;
    }
}
