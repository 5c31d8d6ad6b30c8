/*
 * Carries the settings of one web view request as plain fields with getters and setters and no
 * logic of its own. The caller fills it and puts it in an Intent. NgWebviewActivity reads it back
 * in onCreate and hands it to UniWebView, which keeps it for the camera permission text. Every
 * field starts at its Java default (null, 0, 0f or false) until set, so readers must treat each
 * string as possibly null. Nothing here checks a value; any range or format check happens only
 * where the value is used.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import java.io.Serializable;

/**
 * What the game passes to open a web view. It travels to NgWebviewActivity as an Intent extra,
 * hence Serializable.
 */
public class WebviewParams implements Serializable {

    /**
     * Fixed, so a serialized copy still reads back after fields are added or removed; changing it
     * makes copies written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Loaded as is by NgWebviewActivity.onCreate and reported to WebViewCallback.open.
     */
    private String url;
    /**
     * floating and isFloatView are strings, not booleans, so any check on them must compare text.
     */
    private String floating;
    private String isFloatView;
    /**
     * UniWebView.setUserAgent appends this with no separator, so it should begin with its own
     * space; e.g. " Foo/1" after "... Channel/7" gives "... Channel/7 Foo/1", while "Foo/1" would
     * give "Channel/7Foo/1".
     */
    private String additionalUserAgent;
    private String webviewBackgroundColor;
    private String blackBorderColor;
    private String navigationBarLayoutOption;
    private String callbackChannel;
    private String extraData;
    /**
     * Echoed unchanged to WebViewCallback.open when the activity is created and to
     * WebViewCallback.close when it is destroyed, which lets a callback match the two calls.
     */
    private String webviewCtx;
    /**
     * This field, appVersionName, scriptVersion and channelID become the " GameID/", "
     * AppVersion/", " ScriptVersion/" and " Channel/" parts of the user agent, in that order, and
     * a null or empty one is left out; e.g. YYGameID "g1" and channelID "7", with the other two
     * unset, add " GameID/g1 Channel/7".
     */
    private String YYGameID;
    private String appVersionName;
    private String scriptVersion;
    private String channelID;
    private String intercept_schemes;
    /**
     * With height, originX and originY, gives the window's size and top-left position in pixels
     * when fullScreen is false. NgWebviewActivity joins them into "x,y" and "w,h" and applies them
     * as they stand, so a value left at its default of 0 is applied as 0.
     */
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
    /**
     * When true, NgWebviewActivity skips updateSizeAndLocation and leaves the window at its
     * default size, ignoring width, height, originX and originY.
     */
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
    /**
     * When true, UniWebView's constructor adds a hidden full-size mPdfViewRoot to the activity's
     * root; when false, mPdfViewRoot stays null.
     */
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

    /**
     * Each getter and setter only reads or writes its field; none trims or checks the value, so a
     * null stored by a setter comes back as null.
     */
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

    public void setWebviewBackgroundColor(String webviewBackgroundColor) {
        this.webviewBackgroundColor = webviewBackgroundColor;
    }

    public String getBlackBorderColor() {
        return blackBorderColor;
    }

    public void setBlackBorderColor(String blackBorderColor) {
        this.blackBorderColor = blackBorderColor;
    }

    public String getNavigationBarLayoutOption() {
        return navigationBarLayoutOption;
    }

    public void setNavigationBarLayoutOption(String navigationBarLayoutOption) {
        this.navigationBarLayoutOption = navigationBarLayoutOption;
    }

    public String getCallbackChannel() {
        return callbackChannel;
    }

    public void setCallbackChannel(String callbackChannel) {
        this.callbackChannel = callbackChannel;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getWebviewCtx() {
        return webviewCtx;
    }

    public void setWebviewCtx(String webviewCtx) {
        this.webviewCtx = webviewCtx;
    }

    public String getYYGameID() {
        return YYGameID;
    }

    public void setYYGameID(String YYGameID) {
        this.YYGameID = YYGameID;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getScriptVersion() {
        return scriptVersion;
    }

    public void setScriptVersion(String scriptVersion) {
        this.scriptVersion = scriptVersion;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getIntercept_schemes() {
        return intercept_schemes;
    }

    public void setIntercept_schemes(String intercept_schemes) {
        this.intercept_schemes = intercept_schemes;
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

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public int getCutoutWidth() {
        return cutoutWidth;
    }

    public void setCutoutWidth(int cutoutWidth) {
        this.cutoutWidth = cutoutWidth;
    }

    public int getCutoutHeight() {
        return cutoutHeight;
    }

    public void setCutoutHeight(int cutoutHeight) {
        this.cutoutHeight = cutoutHeight;
    }

    public int getCloseBtnWidth() {
        return closeBtnWidth;
    }

    public void setCloseBtnWidth(int closeBtnWidth) {
        this.closeBtnWidth = closeBtnWidth;
    }

    public int getCloseBtnHeight() {
        return closeBtnHeight;
    }

    public void setCloseBtnHeight(int closeBtnHeight) {
        this.closeBtnHeight = closeBtnHeight;
    }

    public int getCloseBtnOriginX() {
        return closeBtnOriginX;
    }

    public void setCloseBtnOriginX(int closeBtnOriginX) {
        this.closeBtnOriginX = closeBtnOriginX;
    }

    public int getCloseBtnOriginY() {
        return closeBtnOriginY;
    }

    public void setCloseBtnOriginY(int closeBtnOriginY) {
        this.closeBtnOriginY = closeBtnOriginY;
    }

    public float getLoadingScale() {
        return loadingScale;
    }

    public void setLoadingScale(float loadingScale) {
        this.loadingScale = loadingScale;
    }

    /**
     * Boolean getters use the is prefix even where the field already starts with has or is, giving
     * names such as isHasPdfView, which UniWebView calls.
     */
    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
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

    public void setFullScreenNoAdaptive(boolean fullScreenNoAdaptive) {
        this.fullScreenNoAdaptive = fullScreenNoAdaptive;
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

    public void setSetSurveyXY(boolean setSurveyXY) {
        this.setSurveyXY = setSurveyXY;
    }

    public boolean isHasCutout() {
        return hasCutout;
    }

    public void setHasCutout(boolean hasCutout) {
        this.hasCutout = hasCutout;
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

    public void setCloseHorAndVerAdaptable(boolean closeHorAndVerAdaptable) {
        this.closeHorAndVerAdaptable = closeHorAndVerAdaptable;
    }

    public boolean isShowFullScreenBtn() {
        return showFullScreenBtn;
    }

    public void setShowFullScreenBtn(boolean showFullScreenBtn) {
        this.showFullScreenBtn = showFullScreenBtn;
    }

    public boolean isShowGifLoading() {
        return showGifLoading;
    }

    public void setShowGifLoading(boolean showGifLoading) {
        this.showGifLoading = showGifLoading;
    }

    public boolean isShowProgressbBar() {
        return showProgressbBar;
    }

    public void setShowProgressbBar(boolean showProgressbBar) {
        this.showProgressbBar = showProgressbBar;
    }

    public boolean isTurnOffSensor() {
        return turnOffSensor;
    }

    public void setTurnOffSensor(boolean turnOffSensor) {
        this.turnOffSensor = turnOffSensor;
    }

    public boolean isEnablePermissionTip() {
        return enablePermissionTip;
    }

    public void setEnablePermissionTip(boolean enablePermissionTip) {
        this.enablePermissionTip = enablePermissionTip;
    }

    public boolean isEnableRtl() {
        return enableRtl;
    }

    public void setEnableRtl(boolean enableRtl) {
        this.enableRtl = enableRtl;
    }

    public boolean isHasPdfView() {
        return hasPdfView;
    }

    public void setHasPdfView(boolean hasPdfView) {
        this.hasPdfView = hasPdfView;
    }

    public boolean isGmbridge() {
        return gmbridge;
    }

    public void setGmbridge(boolean gmbridge) {
        this.gmbridge = gmbridge;
    }

    public boolean isSecureVerify() {
        return secureVerify;
    }

    public void setSecureVerify(boolean secureVerify) {
        this.secureVerify = secureVerify;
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

    public void setCallBackWhenClickWebview(boolean callBackWhenClickWebview) {
        this.callBackWhenClickWebview = callBackWhenClickWebview;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    public void setCloseButtonVisible(boolean closeButtonVisible) {
        this.closeButtonVisible = closeButtonVisible;
    }

    public boolean isAdsorbable() {
        return adsorbable;
    }

    public void setAdsorbable(boolean adsorbable) {
        this.adsorbable = adsorbable;
    }

    public boolean isSingleProcess() {
        return singleProcess;
    }

    public void setSingleProcess(boolean singleProcess) {
        this.singleProcess = singleProcess;
    }

    public boolean isMuMuMulator() {
        return muMuMulator;
    }

    public void setMuMuMulator(boolean muMuMulator) {
        this.muMuMulator = muMuMulator;
    }

    public boolean isCommonMulator() {
        return commonMulator;
    }

    public void setCommonMulator(boolean commonMulator) {
        this.commonMulator = commonMulator;
    }
}
