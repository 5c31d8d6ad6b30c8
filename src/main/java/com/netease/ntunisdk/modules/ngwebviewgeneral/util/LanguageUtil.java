/*
 * Picks one of four text sets from the device locale and stores them in public static fields that
 * the module's dialogs and tips read. init fills the button labels and the image-save tips.
 * getPermissionText calls init, then fills the permission message, the refusal tip and the
 * settings label. Both methods derive the language the same way, so their texts always match. Each
 * call overwrites the shared fields.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;

import java.util.Locale;

/**
 * The module's texts in the device language (Traditional Chinese, Japanese, Simplified Chinese,
 * else English).
 */
public class LanguageUtil {

    /** "true" when the game asks for a tip that a permission is off (isEnablePermissionTip). */
    public static String enablePermissionTip = "false";
    /**
     * Empty until init or getPermissionText runs; msg, refuseTip and settingTip are set only by
     * getPermissionText.
     */
    public static String msg = "";
    public static String sure = "";
    public static String cancel = "";
    public static String refuseTip = "";
    public static String settingTip = "";
    public static String saveImageSuccessTip = "";
    public static String saveImageFailTip = "";

    public static final int PERMISSION_STORAGE = 329;

    /**
     * Maps the configuration locale to a key. Chinese in Taiwan, Hong Kong or Macau gives zh_TW,
     * any other Chinese gives zh, Japanese gives ja, and everything else gives en; for example
     * zh-HK gives zh_TW and fr-FR gives en.
     */
    private static String language(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh_TW" : "zh";
        }
        return "ja".equals(lang) ? "ja" : "en";
    }

    public static void init(Context context, WebviewParams params) {
        // The default branch is the en key, so any unlisted locale gets the English texts.
        switch (language(context)) {
            case "zh_TW":
                sure = "確定";
                cancel = "取消";
                saveImageSuccessTip = "圖片已保存到相冊";
                saveImageFailTip = "圖片保存失敗";
                break;
            case "zh":
                sure = "确定";
                cancel = "取消";
                saveImageSuccessTip = "图片已保存到相册";
                saveImageFailTip = "图片保存失败";
                break;
            case "ja":
                sure = "OK";
                cancel = "キャンセル";
                saveImageSuccessTip = "画像をアルバムに保存しました";
                saveImageFailTip = "画像の保存に失敗しました";
                break;
            default:
                sure = "OK";
                cancel = "Cancel";
                saveImageSuccessTip = "Image saved to the album";
                saveImageFailTip = "Failed to save the image";
                break;
        }
        // This is the only place the value changes, and it only ever becomes "true": a null
        // params, or one with the tip off, leaves the value from an earlier call.
        if (params != null && params.isEnablePermissionTip()) {
            enablePermissionTip = "true";
        }
    }

    /** Sets msg, refuseTip and settingTip for the permission asked (PERMISSION_STORAGE: storage, else camera). */
    public static void getPermissionText(Context context, int permission, WebviewParams params) {
        // Runs init first, so the button labels and save tips use the same language as the
        // permission texts set below.
        init(context, params);
        // Any code other than PERMISSION_STORAGE selects the camera wording.
        boolean storage = permission == PERMISSION_STORAGE;
        switch (language(context)) {
            case "zh_TW":
                msg = storage ? "保存圖片需要存儲權限" : "拍照需要相機權限";
                refuseTip = "權限已被拒絕，請到設置中開啟";
                settingTip = "前往設置";
                break;
            case "zh":
                msg = storage ? "保存图片需要存储权限" : "拍照需要相机权限";
                refuseTip = "权限已被拒绝，请到设置中开启";
                settingTip = "前往设置";
                break;
            case "ja":
                msg = storage ? "画像の保存にはストレージの権限が必要です" : "撮影にはカメラの権限が必要です";
                refuseTip = "権限が拒否されました。設定で許可してください";
                settingTip = "設定へ";
                break;
            default:
                msg = storage ? "Saving images needs the storage permission" : "Taking photos needs the camera permission";
                refuseTip = "The permission was denied; please allow it in Settings";
                settingTip = "Go to Settings";
                break;
        }
    }
}
