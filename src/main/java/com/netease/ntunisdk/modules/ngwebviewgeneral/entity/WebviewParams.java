package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import java.io.Serializable;

/**
 * What the game passes to open a web view. It travels to NgWebviewActivity as an Intent extra,
 * hence Serializable.
 */
public class WebviewParams implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String floating;
    private String isFloatView;
    private String additionalUserAgent;
    private String webviewBackgroundColor;
    private String blackBorderColor;
    private String navigationBarLayoutOption;
    private String callbackChannel;
    private String extraData;
    private String webviewCtx;
    private String YYGameID;
    private String appVersionName;
    private String scriptVersion;
    private String channelID;
    private String intercept_schemes;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int cutoutWidth;
    private int cutoutHeight;
    private int closeBtnWidth;
    private int closeBtnHeight;
    private int closeBtnOriginX;
    private int closeBtnOriginY;
    private float loadingScale;
    private boolean draggable;
    private boolean fullScreen;
    private boolean fullScreenNoAdaptive;
    private boolean survey;
    private boolean setSurveyXY;
    private boolean hasCutout;
    private boolean navigationBarVisible;
    private boolean closeHorAndVerAdaptable;
    private boolean showFullScreenBtn;
    private boolean showGifLoading;
    private boolean showProgressbBar;
    private boolean turnOffSensor;
    private boolean enablePermissionTip;
    private boolean enableRtl;
    private boolean hasPdfView;
    private boolean gmbridge;
    private boolean secureVerify;
    private boolean supportBackKey;
    private boolean callBackWhenClickWebview;
    private boolean closeButtonVisible;
    private boolean adsorbable;
    private boolean singleProcess;
    private boolean muMuMulator;
    private boolean commonMulator;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFloating() {
        return floating;
    }

    public void setFloating(String floating) {
        this.floating = floating;
    }

    public String getIsFloatView() {
        return isFloatView;
    }

    public void setIsFloatView(String isFloatView) {
        this.isFloatView = isFloatView;
    }

    public String getAdditionalUserAgent() {
        return additionalUserAgent;
    }

    public void setAdditionalUserAgent(String additionalUserAgent) {
        this.additionalUserAgent = additionalUserAgent;
    }

    public String getWebviewBackgroundColor() {
        return webviewBackgroundColor;
    }

    public String getBlackBorderColor() {
        return blackBorderColor;
    }

    public String getNavigationBarLayoutOption() {
        return navigationBarLayoutOption;
    }

    public String getCallbackChannel() {
        return callbackChannel;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getWebviewCtx() {
        return webviewCtx;
    }

    public String getYYGameID() {
        return YYGameID;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getScriptVersion() {
        return scriptVersion;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getIntercept_schemes() {
        return intercept_schemes;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getCutoutWidth() {
        return cutoutWidth;
    }

    public int getCutoutHeight() {
        return cutoutHeight;
    }

    public int getCloseBtnWidth() {
        return closeBtnWidth;
    }

    public int getCloseBtnHeight() {
        return closeBtnHeight;
    }

    public int getCloseBtnOriginX() {
        return closeBtnOriginX;
    }

    public int getCloseBtnOriginY() {
        return closeBtnOriginY;
    }

    public float getLoadingScale() {
        return loadingScale;
    }

    public void setLoadingScale(float loadingScale) {
        this.loadingScale = loadingScale;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreenNoAdaptive() {
        return fullScreenNoAdaptive;
    }

    public boolean isSurvey() {
        return survey;
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public boolean isSetSurveyXY() {
        return setSurveyXY;
    }

    public boolean isHasCutout() {
        return hasCutout;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public void setNavigationBarVisible(boolean navigationBarVisible) {
        this.navigationBarVisible = navigationBarVisible;
    }

    public boolean isCloseHorAndVerAdaptable() {
        return closeHorAndVerAdaptable;
    }

    public boolean isShowFullScreenBtn() {
        return showFullScreenBtn;
    }

    public boolean isShowGifLoading() {
        return showGifLoading;
    }

    public boolean isShowProgressbBar() {
        return showProgressbBar;
    }

    public boolean isTurnOffSensor() {
        return turnOffSensor;
    }

    public boolean isEnablePermissionTip() {
        return enablePermissionTip;
    }

    public boolean isEnableRtl() {
        return enableRtl;
    }

    public boolean isHasPdfView() {
        return hasPdfView;
    }

    public boolean isGmbridge() {
        return gmbridge;
    }

    public boolean isSecureVerify() {
        return secureVerify;
    }

    public boolean isSupportBackKey() {
        return supportBackKey;
    }

    public void setSupportBackKey(boolean supportBackKey) {
        this.supportBackKey = supportBackKey;
    }

    public boolean isCallBackWhenClickWebview() {
        return callBackWhenClickWebview;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    public boolean isAdsorbable() {
        return adsorbable;
    }

    public boolean isSingleProcess() {
        return singleProcess;
    }

    public boolean isMuMuMulator() {
        return muMuMulator;
    }

    public boolean isCommonMulator() {
        return commonMulator;
    }
}
