package com.netease.ntunisdk.download;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int unisdk__config_landscape=0x7f030000;
        public static final int unisdk_common_isTablet=0x7f030001;
    }
    public static final class color {
        public static final int unisdk__anti_addiction_font_13=0x7f04004f;
        public static final int unisdk__anti_addiction_font_15=0x7f040050;
        public static final int unisdk__font_h15=0x7f040051;
        public static final int unisdk__font_h15_pressed=0x7f040052;
        public static final int unisdk__font_h16=0x7f040053;
        /** 透明 **/
        public static final int unisdk__transparent=0x7f040054;
        public static final int unisdk_alert_dialog__selector_font_h15=0x7f040055;
    }
    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width=0x7f050005;
        public static final int unisdk__anti_addiction_font_13=0x7f050006;
        public static final int unisdk__anti_addiction_font_15=0x7f050007;
        public static final int unisdk__btn_02_height=0x7f050008;
        public static final int unisdk__btn_02_width=0x7f050009;
        public static final int unisdk__dialog_content_max_height=0x7f05000a;
        public static final int unisdk__font_h15=0x7f05000b;
        public static final int unisdk__font_h16=0x7f05000c;
        public static final int unisdk__shadow_btn_02_landscape_height=0x7f05000d;
        public static final int unisdk__space_10=0x7f05000e;
        public static final int unisdk__space_15=0x7f05000f;
        public static final int unisdk__space_20=0x7f050010;
        public static final int unisdk__space_5=0x7f050011;
        public static final int unisdk__space_53=0x7f050012;
        public static final int unisdk__space_6=0x7f050013;
        public static final int unisdk__space_9=0x7f050014;
        public static final int unisdk__window_inner_02_height=0x7f050015;
        public static final int unisdk__window_inner_02_width=0x7f050016;
    }
    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg=0x7f0600bb;
        public static final int unisdk_alert_dialog__negative_btn=0x7f0600bc;
        public static final int unisdk_alert_dialog__negative_btn_normal=0x7f0600bd;
        public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f0600be;
        public static final int unisdk_alert_dialog__positive_btn=0x7f0600bf;
        public static final int unisdk_alert_dialog__positive_btn_normal=0x7f0600c0;
        public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f0600c1;
        public static final int unisdk_webview_close=0x7f0600cd;
    }
    public static final class id {
        public static final int progressBar1=0x7f070059;
        public static final int unisdk__alert_btn_divider=0x7f070094;
        public static final int unisdk__alert_dialog_footer=0x7f070095;
        public static final int unisdk__alert_dialog_selector=0x7f070096;
        public static final int unisdk__alert_message=0x7f070097;
        public static final int unisdk__alert_negative=0x7f070098;
        public static final int unisdk__alert_positive=0x7f070099;
        public static final int unisdk__alert_title=0x7f07009a;
    }
    public static final class layout {
        public static final int unisdk_alert_dialog_view=0x7f080033;
        public static final int unisdk_webview_progressdialog=0x7f080036;
    }
    public static final class string {
        public static final int unisdk_alert_dialog_info=0x7f0b009c;
        public static final int unisdk_alert_dialog_positive=0x7f0b009d;
        public static final int unisdk_alert_dialog_tips=0x7f0b009e;
    }
    public static final class style {
        public static final int NeteaseUniSDK=0x7f0c0330;
        public static final int NeteaseUniSDK_AlertDialog=0x7f0c0334;
        public static final int NeteaseUniSDK_AntiAddiction=0x7f0c033a;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme=0x7f0c033b;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13=0x7f0c033c;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15=0x7f0c033d;
        public static final int NeteaseUniSDK_FontTheme=0x7f0c0335;
        public static final int NeteaseUniSDK_FontTheme_H15=0x7f0c0336;
        public static final int NeteaseUniSDK_FontTheme_H16=0x7f0c0337;
        public static final int NeteaseUniSDK_Shadow=0x7f0c0338;
        public static final int NeteaseUniSDK_Shadow_02=0x7f0c0339;
        public static final int NeteaseUniSDK_Window=0x7f0c0331;
        public static final int NeteaseUniSDK_Window_02=0x7f0c0332;
        public static final int NeteaseUniSDK_Window_02_Dialog=0x7f0c0333;
        public static final int unisdk_webview_dialog=0x7f0c0028;
    }
}
