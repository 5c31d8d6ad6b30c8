/*
 * Bridges a speech library (recording, upload, download, playback, translation, text and speech
 * conversion, voice matching) to the SDK's JSON extension interface. extendFunc parses each
 * request, drops ones addressed to another channel, and dispatches on methodId either to
 * NgVoiceManager calls or to static NgVoiceSettings fields, which ngVoiceInit and ngVoiceSetProp
 * write and the library reads. Results come back later through the inner Callback, this class's
 * own onResult and anonymous callbacks. Each of these builds a reply with backUserFuncCall or
 * backFuncCall and hands it to extendFuncCall. init or ngVoiceInit must run before the other
 * methodIds, since those use mVoiceManager without a null check.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechServerCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the TextToSpeechServerCallback passed to textToSpeechServer for ntTextToVoice, so
 * server text-to-voice results arrive in onResult below.
 */
public class SdkNgVoiceExtend extends SdkBase implements TextToSpeechServerCallback {

	private static final String TAG = "NGV#SdkNgVoiceExtend";

	/**
	 * Sets two base-class mode properties at construction, so they are in place before init runs.
	 */
	public SdkNgVoiceExtend(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	/**
	 * Null until init or ngVoiceInit assigns it; the lifecycle forwarders check for null, but
	 * extendFunc branches do not, so an early call throws and the outer catch replies with
	 * respCode 10000.
	 */
	private NgVoiceManager mVoiceManager;

	/**
	 * Turns each library event into a reply whose methodId is named after the event; the reply's
	 * top-level errorCode is set separately from the errorCode copied into the result object.
	 */
	class Callback implements NgVoiceCallback {
		public void onRecordFinish(boolean success, String voiceFilePath, float duration, int errorCode, String errorMsg) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("success", success);
				obj.put("voiceFilePath", voiceFilePath);
				obj.put("duration", duration);
				obj.put("errorCode", errorCode);
				obj.put("errMsg", errorMsg);
				// The reply's top-level errorCode is 0 even when recording failed; the outcome is
				// only in result.success and result.errorCode.
				backUserFuncCall("onRecordFinish", obj, 0, "success", 0, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only the decibel value is forwarded, under methodId decibelCallback; duration is
		 * dropped.
		 */
		public void onRecordVolumeData(String decibel, int duration) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("decibel", decibel);
				backUserFuncCall("decibelCallback", obj, 0, "success", 0, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onUploadFinish(boolean success, int errorCode, String filePath, String key) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("success", success);
				obj.put("filePath", filePath);
				obj.put("key", key);
				// On failure the result keeps the library's code while the reply carries 12; for
				// example errorCode 5 gives result.errorCode 5 and reply errorCode 12 with the
				// fixed message.
				if (success) {
					obj.put("errorCode", 0);
				} else {
					obj.put("errorCode", errorCode);
					obj.put("errMsg", "上传失败");
				}
				backUserFuncCall("onUploadFinish", obj, 0, "success", success ? 0 : 12, success ? "" :
						"上传失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onTranslateFinish(String key, String translatedText) {
			JSONObject obj = new JSONObject();
			int translated = 1;
			try {
				obj.put("key", key);
				obj.put("translatedText", translatedText);
				UniSdkUtils.i(TAG, "translatedText:" + translatedText);
				String msg = "转换失败，内容为空";
				// Only null counts as failure, so an empty translated string is reported with
				// errorCode 0.
				if (translatedText == null) {
					obj.put("errorCode", 12);
					obj.put("errMsg", msg);
					translated = 0;
				} else {
					obj.put("errorCode", 0);
				}
				backUserFuncCall("onTranslateFinish", obj, 0, "success", translated != 0 ? 0 : 12,
						translated != 0 ? "" : msg);
			} catch (Exception e) {

			}
		}

		/**
		 * On failure voiceFilePath holds a status text, not a path, and it is echoed as errMsg.
		 */
		public void onDownloadFinish(boolean success, int errorCode, String key, String voiceFilePath) {
			JSONObject obj = new JSONObject();
			UniSdkUtils.d(TAG, "success:"+success);
			UniSdkUtils.d(TAG, "voiceFilePath:"+voiceFilePath);
			try {
				obj.put("success", success);
				obj.put("key", key);
				if (success) {
					obj.put("voiceFilePath", voiceFilePath);
				}else{
					obj.put("voiceFilePath", "");
				}
				// The initial 1 is overwritten in every branch below before it is used.
				int replyErrorCode = 1;
				if (success) {
					obj.put("errorCode", 0);
					replyErrorCode = 0;
				} else {
					// Status "404" maps to 2 and "400" to 1 in both the result and the reply; any
					// other failure keeps the library code in the result but sends 12 in the
					// reply, for example errorCode 7 with text "timeout" gives result 7 and reply
					// 12.
					if ("404".equals(voiceFilePath)) {
						obj.put("errorCode", 2);
						obj.put("errMsg", voiceFilePath);
						replyErrorCode = 2;
					}else if("400".equals(voiceFilePath)){
						obj.put("errorCode", 1);
						obj.put("errMsg", voiceFilePath);
						replyErrorCode = 1;
					}else {
						obj.put("errorCode", errorCode);
						obj.put("errMsg", voiceFilePath);
						replyErrorCode = 12;
					}
				}
				backUserFuncCall("onDownloadFinish", obj, 0, "success", success ? 0 : replyErrorCode,
						success ? "" : voiceFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onPlaybackFinish(boolean success, String voiceFilePath, int errorCode) {
			UniSdkUtils.d(TAG, "onPlaybackFinish,voiceFilePath = " + voiceFilePath);
			JSONObject obj = new JSONObject();
			try {
				obj.put("success", success);
				obj.put("voiceFilePath", voiceFilePath);
				if (success) {
					obj.put("errorCode", 0);
				} else {
					// A failure reported with code 0 is changed to 12, so a failed playback never
					// reaches the caller as errorCode 0.
					if (errorCode == 0) {
						errorCode = 12;
					}
					obj.put("errorCode", errorCode);
					obj.put("errMsg", "播放失败");
				}
				backUserFuncCall("onPlaybackFinish", obj, 0, "success", success ? 0 : errorCode, success ? "" :
						"播放失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onRequestPermissions(boolean success) {
			// Denial is reported as errorCode -1 with a fixed message.
			backFuncCall("onRequestPermissions", success, 0, "success", success ? 0 : -1, success ? "" : "请求权限失败");
		}

		@Override
		public void onVMInitFinish(int code) {
			try {
				JSONObject json = new JSONObject();
				json.put("code", code);
				// The library's init code goes into the reply's errorCode unchanged, and only 0
				// selects the success message.
				backUserFuncCall("onVMInitFinish", json, 0, "success", code, code == 0 ? "初始化成功" : "初始化失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onVMRegisterFinish(int code) {
			try {
				JSONObject json = new JSONObject();
				json.put("code", code);
				backUserFuncCall("onVMRegisterFinish", json, 0, "success", code, code == 0 ? "注册成功" :
						"注册失败");
			} catch (Exception e) {

			}
		}

		@Override
		public void onVMRecognizeFinish(int code, int id) {
			try {
				JSONObject json = new JSONObject();
				json.put("code", code);
				// id identifies the matched voice command, as stored by startRegister.
				json.put("id", id);
				backUserFuncCall("onVMRecognizeFinish", json, 0, "success", code, code == 0 ? "识别成功" :
						"识别失败");
			} catch (Exception e) {

			}
		}
	}

	// region 重写方法
	@Override
	public void init(OnFinishInitListener initListener) {
		// The callback is attached right after the manager is obtained, so events raised during
		// the later Bluetooth setup have a receiver.
		UniSdkUtils.d(TAG, "init");
		L.setDebug(UniSdkUtils.isDebug);
		mVoiceManager = NgVoiceManager.getInstance(myCtx);

		mVoiceManager.setCallback(new Callback());
		// On target SDK 34 and above, the Bluetooth monitor starts only if BLUETOOTH_CONNECT is
		// already granted; otherwise the requestPermission branch of extendFunc starts it after
		// the grant.
		if (myCtx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !mVoiceManager.hasPermissions(Manifest.permission.BLUETOOTH_CONNECT)) {
			//未授予蓝牙权限时不初始化蓝牙监听
		}else {
			UniSdkUtils.d(TAG, "BluetoothMonitor init ");
			mVoiceManager.initBluetoothMonitor(myCtx);
		}
		// Init is reported with code 0 whichever Bluetooth branch ran.
		initListener.finishInit(0);
	}

	@Override
	public void logout() {
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Guarded because activity results can arrive before init has created the manager.
		if (mVoiceManager != null) {
			mVoiceManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(mVoiceManager != null){
			mVoiceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public String getLoginUid() {
		// Reads UIN only after login; otherwise returns an empty string, while getLoginSession
		// returns "not_login" instead.
		if (hasLogin()) {
			return getPropStr("UIN");
		}
		return "";
	}

	@Override
	public String getLoginSession() {
		if (hasLogin()) {
			return getPropStr("SESSION");
		}
		return "not_login";
	}

	@Override
	public void openManager() {
		return;
	}

	@Override
	public void login() {
		return;
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
	}

	@Override
	public void upLoadUserInfo() {
		return;
	}
	// endregion

	@Override
	public String getChannel() {
		// This id filters incoming requests in extendFunc and is stamped on every reply.
		return "ngvoice_extend";
	}

	@Override
	public String getSDKVersion() {
		return "1.4.0";
	}

	@Override
	public String getUniSDKVersion() {
		return "1.4.0";
	}

	@Override
	protected void doSepcialConfigVal(JSONObject config) {
		// Handles the SERVER_PATH config key, which ngVoiceInit reads back with getPropStr as its
		// last URL fallback.
		doConfigVal(config, "SERVER_PATH");
	}

	@Override
	public void extendFunc(String jsonStr) {
		UniSdkUtils.d(TAG, "extendFunc: " + jsonStr);
		// Declared outside the try so the outer catch can name the failing method in its reply.
		String methodId = "";
		try {
			JSONObject js = new JSONObject(jsonStr);
			methodId = js.optString("methodId");
			String channelId = js.optString("channel");
			// A request with no channel is handled; one naming another channel, compared ignoring
			// case, is dropped without a reply.
			if (!TextUtils.isEmpty(channelId)) {
				if (!getChannel().equalsIgnoreCase(channelId)) {
					return;
				}
			}
			if ("ntStartRecord".equals(methodId)) {
				String voiceFileName = js.optString("voiceFileName");
				String isNeedMonitor = js.optString("enableDecibelCallback");
				String monitorFrequency = js.optString("decibelCallbackInterval");
				String bitRate = js.optString("bitRate");
				String samplingRate = js.optString("samplingRate");
				String useAMRWB = js.optString("useAmrwb");
				String recordFormat = js.optString("recordFormat");

				int bit_Rate = 0;
				int sampling_Rate = 0;
				int use_AMRWB = 0;
				int isMonitor = 0;
				// Defaults to 1, and parsed values below 1 are ignored; "0" keeps 1, "3" gives 3.
				int frequency = 1;
				// One try covers all parses, so a non-numeric field leaves it and every later
				// field at its default, and recording still starts.
				try {
					if (!TextUtils.isEmpty(isNeedMonitor)) {
						isMonitor = Integer.parseInt(isNeedMonitor);
					}
					if (!TextUtils.isEmpty(monitorFrequency)) {
						int temp = Integer.parseInt(monitorFrequency);
						if (temp >= 1) {
							frequency = temp;
						}
					}
					if (!TextUtils.isEmpty(bitRate)) {
						bit_Rate = Integer.parseInt(bitRate);
					}
					if (!TextUtils.isEmpty(samplingRate)) {
						sampling_Rate = Integer.parseInt(samplingRate);
					}
					if (!TextUtils.isEmpty(useAMRWB)) {
						use_AMRWB = Integer.parseInt(useAMRWB);
					}
				} catch (Throwable e) {
				    e.printStackTrace();
				}
				// Without recordFormat the short overload is used, so parsed bit rate, sampling
				// rate and AMR-WB values have no effect; a non-numeric format throws outside the
				// inner try and reaches the outer catch.
				if (TextUtils.isEmpty(recordFormat)) {
					mVoiceManager.ntStartRecord(voiceFileName, isMonitor, frequency);
				} else {
					int format = Integer.parseInt(recordFormat);
					mVoiceManager.ntStartRecord(voiceFileName, isMonitor, frequency, format, use_AMRWB,
							bit_Rate, sampling_Rate);
				}
			} else if ("ntStopRecord".equals(methodId)) {
				mVoiceManager.ntStopRecord();
			} else if ("ntCancelRecord".equals(methodId)) {
				mVoiceManager.ntCancelRecord();
			} else if ("ntUploadVoiceFile".equals(methodId)) {
				String filePath = js.optString("filePath");
				String filePicker = js.optString("filepickerUrl");
				String filepickerToken = js.optString("filepickeToken");
				String fpFileUrl = js.optString("fpFileUrl");
				String fpFileFormat = js.optString("fpFileFormat");
				mVoiceManager.ntUploadVoiceFile(filePath, filePicker, filepickerToken, fpFileUrl,
						fpFileFormat);
			} else if ("ntDownloadVoiceFile".equals(methodId)) {
				String key = js.optString("key");
				String voiceFileName = js.optString("voiceFileName");
				mVoiceManager.ntDownloadVoiceFile(key, voiceFileName);
			} else if ("ntGetTranslation".equals(methodId)) {
				String key = js.optString("key");
				mVoiceManager.ntGetTranslation(key);
			} else if ("ntStartPlayback".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				// optInt yields 0 when seekTo is missing or not numeric.
				int seekTo = js.optInt("seekTo");
				mVoiceManager.ntStartPlayback(voiceFilePath, seekTo);
			} else if ("ntStopPlayback".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				mVoiceManager.ntStopPlayback(voiceFilePath);
			} else if ("ntPausePlayback".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				mVoiceManager.ntPausePlayback(voiceFilePath);
			} else if ("ntResumePlayback".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				mVoiceManager.ntResumePlayback(voiceFilePath);
			} else if ("ntClearVoiceCache".equals(methodId)) {
				// A missing time becomes 0.
				long time = js.optLong("time");
				mVoiceManager.ntClearVoiceCache(time);
			} else if ("ntSetPlaybackVolume".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				int volume = js.optInt("volume");
				// Converts a percentage to a fraction: 50 gives 0.5; optInt truncates, so 55.7
				// gives 0.55.
				mVoiceManager.ntSetVolume(voiceFilePath, (float) volume / 100);
			} else if ("ntSetSeekTo".equals(methodId)) {
				String voiceFilePath = js.optString("voiceFilePath");
				int seekTo = js.optInt("seekTo");
				mVoiceManager.ntSeekTo(voiceFilePath, seekTo);
			} else if ("ntGetVoiceAmplitude".equals(methodId)) {
				try {
					// Answered at once, with the reply built here and the raw amplitude as result,
					// not an object.
					float amplitude = mVoiceManager.ntGetVoiceAmplitude();
					JSONObject obj = new JSONObject();
					obj.put("methodId", "ntGetVoiceAmplitude");
					obj.put("channel", getChannel());
					obj.put("respCode", 0);
					obj.put("respMsg", "success");
					obj.put("errorCode", 0);
					obj.put("errMsg", "");
					obj.put("result", amplitude);
					extendFuncCall(obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if("hasPermissions".equals(methodId)){
				String permission = js.optString("permissionName");
			  	boolean isHasPermission;
				// Without permissionName, the record-audio permission is checked.
				if(!TextUtils.isEmpty(permission)){
					isHasPermission = mVoiceManager.hasPermissions(permission);
				}else {
					isHasPermission = mVoiceManager.hasPermissions(Manifest.permission.RECORD_AUDIO);
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("success", isHasPermission);
					// The reply errorCode is 0 either way; the answer is only in result.success.
					backUserFuncCall("hasPermissions", obj, 0, "success", 0, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("requestPermission".equals(methodId) && getChannel().equals(channelId)) {
				String result = js.optString("result", "");
				boolean isRequestSuccess;
				if (myCtx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					try {
						// result 依次为录音权限与蓝牙权限的结果，"0" 表示已授予
						String[] arr = result.split(",");
						if ("0".equals(arr[0])) {
							if ("0".equals(arr[1])) {
								UniSdkUtils.d(TAG, "BluetoothMonitor init ");
								mVoiceManager.initBluetoothMonitor(myCtx);
							}else {
								UniSdkUtils.d(TAG, "BluetoothMonitor init fail");
							}
							backFuncCall("onRequestPermissions", true, 0, "success", 0, "");
						} else {
							backFuncCall("onRequestPermissions", false, 0, "success", -1, "请求权限失败");
						}
					} catch (Throwable e) {
						e.printStackTrace();
						backFuncCall("onRequestPermissions", false, 0, "success", -1, "请求权限失败");
					}
				}else{
					// Below API 34 only recording is requested, so result is one value and "0"
					// means granted.
					isRequestSuccess = "0".equals(result);
					backFuncCall("onRequestPermissions", isRequestSuccess, 0, "success", isRequestSuccess ? 0 : -1,
							isRequestSuccess ? "" : "请求权限失败");
				}
			} else {
				// Matches the value that sendToRequestPermissions tests to choose custom tip text.
				int INT_UNISDK_PERMISSION_TIP_OPEN = 1;
				if ("requestPermissions".equals(methodId)) {
					// This only raises the static flag to 1; nothing here lowers it, so it stays
					// on for later requests.
					if ("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
						NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = INT_UNISDK_PERMISSION_TIP_OPEN;
					}
					sendToRequestPermissions();
				} else if ("clear".equals(methodId)) {
					// Success is replied without checking any outcome of clear.
					NgVoiceManager.clear();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("success", true);
						backUserFuncCall("clear", jsonObject, 0, "success", 0, "success");
					} catch (Exception e) {

					}
				} else {
					// Never changed, so ngVoiceInit always reports success.
					boolean isSuccess = true;
					String uid = "";
					String url = "";
					String userAgent = "";
					// Creates the manager here if init has not, so this methodId can run before
					// init.
					if ("ngVoiceInit".equals(methodId)) {
						if(mVoiceManager == null){
							mVoiceManager = NgVoiceManager.getInstance(myCtx);
							mVoiceManager.setCallback(new Callback());
						}
						url = js.optString("url");
						userAgent = js.optString("useragent");
						uid = js.optString("uid");
						// URL precedence is the url key, then the SERVER_PATH key, then the
						// SERVER_PATH property; user agent falls back to the USER_AGENT property.
						if (TextUtils.isEmpty(url)) {
							url = js.optString("SERVER_PATH");
						}
						if(TextUtils.isEmpty(url))url = getPropStr("SERVER_PATH");
						UniSdkUtils.d(TAG, "SERVER_PATH:" + getPropStr("SERVER_PATH"));
						if (!TextUtils.isEmpty(userAgent)) {
						} else {
							userAgent = getPropStr("USER_AGENT");
						}
						UniSdkUtils.d(TAG, "NgVoiceSettings.url:" + url);
						// All three fields are overwritten even when empty, unlike ngVoiceSetProp,
						// which skips empty values.
						NgVoiceSettings.url = url;
						NgVoiceSettings.useragent = userAgent;
						NgVoiceSettings.uid = uid;
						UniSdkUtils.d(TAG, "NgVoiceSettings.finish init:" + NgVoiceSettings.settingToString());
						backFuncCall("ngVoiceInit", isSuccess, 0, "success", 0, "");
					} else if ("ngVoiceSetProp".equals(methodId)) {
						String uin = js.optString("USERINFO_UID");
						String host = js.optString("SERVER_HOST");
						String path = js.optString("SERVER_PATH");
						String tos = js.optString("SERVER_TOUSER");
						String keepType = js.optString("KEEP_TYPE");
						String agentStr = js.optString("USER_AGENT");
						String local_lang = js.optString("LANGUAGE");
						String localFilePath = js.optString("LOCAL_PATH");
						String recordFormat = js.optString("RECORD_FORMAT");
						String bitRate = js.optString("BIT_RATE");
						String samplingRate = js.optString("SAMPLING_RATE");
						String useAMRWB = js.optString("USE_AMRWB");
						String usePick = js.optString("USE_FILEPICKER");
						String multiPlay = js.optString("SUPPORT_MULTI_PLAY");

						// Falls back to the USE_FILEPICKER property; any value but "1" sets false,
						// so each call rewrites this field.
						if (TextUtils.isEmpty(usePick)) {
							usePick = getPropStr("USE_FILEPICKER");
						}
						if ("1".equals(usePick)) {
							NgVoiceSettings.use_filePack = true;
						} else {
							NgVoiceSettings.use_filePack = false;
						}

						if (!TextUtils.isEmpty(uin)) NgVoiceSettings.uid = uin;
						// Seconds become milliseconds, 1.5 gives 1500; has() keeps the old value
						// when the key is absent, and a non-numeric value becomes NaN, which casts
						// to 0.
						if (js.has("MAX_DURATION")) {
							NgVoiceSettings.maxDuration = (int) (js.optDouble("MAX_DURATION") * 1000);
						}
						if (js.has("MIN_DURATION")) {
							NgVoiceSettings.minDuration = (int) (js.optDouble("MIN_DURATION") * 1000);
						}
						if (!TextUtils.isEmpty(host)) NgVoiceSettings.host = host;
						if (!TextUtils.isEmpty(tos)) NgVoiceSettings.tousers = tos;
						if (!TextUtils.isEmpty(keepType))
							NgVoiceSettings.keep_type = keepType;
						if (!TextUtils.isEmpty(path)) NgVoiceSettings.url = path;
						if (!TextUtils.isEmpty(agentStr))
							NgVoiceSettings.useragent = agentStr;
						if (!TextUtils.isEmpty(local_lang)) NgVoiceSettings.lang = local_lang;
						if (!TextUtils.isEmpty(localFilePath))
							NgVoiceSettings.local_path = localFilePath;
						// A non-numeric value throws to the outer catch after the fields above are
						// already applied, and the reply reports failure with respCode 10000.
						if(!TextUtils.isEmpty(recordFormat))
							NgVoiceSettings.record_format = Integer.parseInt(recordFormat);
						if(!TextUtils.isEmpty(bitRate))
							NgVoiceSettings.bit_rate = Integer.parseInt(bitRate);
						if(!TextUtils.isEmpty(samplingRate))
							NgVoiceSettings.sampling_rate = Integer.parseInt(samplingRate);
						if(!TextUtils.isEmpty(useAMRWB))
							NgVoiceSettings.use_AMRWB = Integer.parseInt(useAMRWB);
						// Only turns multi-play on; no value here turns it off.
						if("1".equals(multiPlay))NgVoiceSettings.supportMultiPlay = true;
						UniSdkUtils.d(TAG, "NgVoiceSettings.finish setting:" + NgVoiceSettings
								.settingToString());
						backFuncCall("ngVoiceSetProp", true, 0, "success", 0, "");
					} else if ("getCacheCmd".equals(methodId)) {
						//获取本地缓存的命令词文件
						Map<Integer, String> cmdMap = mVoiceManager.getCacheCmdFiles();
						try {
							JSONObject reply = new JSONObject();
							reply.put("methodId", "onGetCacheCmdFinish");
							reply.put("channel", getChannel());
							reply.put("respCode", 0);
							reply.put("respMsg", "success");
							reply.put("errorCode", 0);
							reply.put("errMsg", "");
							// With a null map the reply has no result key; otherwise entries
							// follow the map's key order.
							if (cmdMap != null) {
								JSONArray array = new JSONArray();
								JSONObject entry;
								for (int key : cmdMap.keySet()) {
									entry = new JSONObject();
									entry.put("id", key);
									entry.put("path", cmdMap.get(key));
									array.put(entry);
								}
								reply.put("result", array);
							}
							extendFuncCall(reply.toString());
						} catch (Exception e) {

						}
					} else if("textToSpeechAvailable".equals(methodId)){
						backFuncCall("textToSpeechAvailable", mVoiceManager.textToSpeechAvailable(), 0, "success", 0, "");
					} else if("speechToTextAvailable".equals(methodId)){
						backFuncCall("speechToTextAvailable", mVoiceManager.speechToTextAvailable(), 0, "success", 0, "");
					} else if("textToSpeech".equals(methodId)){
						String text = js.optString("text");
						// Only the integer 1 requests a voice file; missing or other values mean
						// false.
						boolean needGenerateVoiceFile = js.optInt("needGenerateVoiceFile") == 1;
						mVoiceManager.textToSpeech(text, needGenerateVoiceFile, new TextToSpeechCallback() {
							@Override
							public void onResult(String voiceFile) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("success", true);
									obj.put("voiceFile", voiceFile);
									// Only a success reply exists, since the callback carries just
									// the file.
									backUserFuncCall("textToSpeech", obj, 0, "success", 0, "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else if("speechToText".equals(methodId)){
						mVoiceManager.speechToText(new SpeechToTextCallback() {
							@Override
							public void onResult(List<String> texts) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("success", true);
									// The texts go out as a JSON-encoded string, not a nested
									// array; a null list puts null, which removes the key.
									obj.put("texts", getSpeechToText(texts));
									backUserFuncCall("speechToText", obj, 0, "success", 0, "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}else if ("setSpeechToTextLanguage".equals(methodId)){
						String language = js.optString("lan");
						mVoiceManager.setSpeechToTextLanguage(language);
						backFuncCall("setSpeechToTextLanguage", true, 0, "success", 0, "");
					}else if ("ntTextToVoice".equals(methodId)) {
						String messageJson = js.optString("text");
						String language = js.optString("language");
						String voiceFileName = js.optString("voiceFileName");
						// Passing this routes the outcome to onResult, which replies as
						// onTextToVoiceFinish.
						mVoiceManager.textToSpeechServer(messageJson, language, voiceFileName, this);
					} else if ("initVM".equals(methodId)) {
						String token = js.optString("token");
						mVoiceManager.initVoiceMatchModule(token);
					} else if ("startRegister".equals(methodId)) {
						int id = js.optInt("id");
						mVoiceManager.startRegister(id);
					} else if ("stopRegister".equals(methodId)) {
						mVoiceManager.stopRegister();
					} else if ("startRecognize".equals(methodId)) {
						mVoiceManager.startRecognize();
					} else if ("stopRecognize".equals(methodId)) {
						mVoiceManager.stopRecognize();
					} else if ("deleteVoiceCmd".equals(methodId)) {
						int id = js.optInt("id");
						mVoiceManager.delete(id);
					} else if ("stopDecoder".equals(methodId)) {
						mVoiceManager.stopDecoder();
					} else if ("setVMOption".equals(methodId)) {
						// The whole raw request, including methodId and channel, is handed to
						// setOption.
						mVoiceManager.setOption(jsonStr);
					}
				}
			}
		} catch (Throwable e) {
			// Reports failure through success false and respCode 10000 while errorCode stays 0;
			// methodId is empty if parsing the request failed.
			backFuncCall(methodId, false, 10000, "Error:" + e.toString(), 0, "");
		}
	}

	/**
	 * Returns a JSON array string for the list, or null for a null list.
	 */
	private String getSpeechToText(List<String> texts){
		if(texts == null) return null;
		JSONArray arr = new JSONArray();
		for(String str: texts){
			arr.put(str);
		}
		return arr.toString();
	}

	@Override
	public void onResult(int resultCode, String message, String resultText) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("success", resultCode == 0);
			obj.put("errorCode", resultCode);
			obj.put("errMsg", message);
			obj.put("voiceFilePath", resultText);
			backUserFuncCall("onTextToVoiceFinish", obj, 0, "success", resultCode, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the shared reply shape (methodId, channel, respCode, respMsg, errorCode, errMsg,
	 * result) used by every asynchronous answer and passes it to extendFuncCall.
	 */
	private void backUserFuncCall(String methodId, JSONObject object, int respCode, String respMsg,
								  int errCode, String errMsg) {
		try {
			JSONObject reply = new JSONObject();
			reply.put("methodId", methodId);
			reply.put("channel", getChannel());
			reply.put("respCode", respCode);
			reply.put("respMsg", respMsg);
			reply.put("errorCode", errCode);
			reply.put("errMsg", errMsg);
			reply.put("result", object);
			UniSdkUtils.d(TAG, "backUserFuncCall: " + reply.toString());
			extendFuncCall(reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a single boolean as result.success for replies with no other data.
	 */
	private void backFuncCall(String functionName, boolean success, int respCode, String respMsg,
							  int errCode, String errMsg) {
		try {
			JSONObject object = new JSONObject();
			object.put("success", success);
			backUserFuncCall(functionName, object, respCode, respMsg, errCode, errMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the permission channel through SdkMgr instead of requesting directly; requestChannel
	 * and isCallGame go with the request, and the requestPermission branch of extendFunc parses
	 * the answer.
	 */
	private void sendToRequestPermissions() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("methodId", "requestPermission");
			obj.put("channel", "netease_permission_kit");
			obj.put("requestChannel", getChannel());
			obj.put("isCallGame", true);
			if (myCtx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				// On target SDK 34 and above, audio and Bluetooth are requested as one
				// comma-joined value, matching the two-value result parsed in the
				// requestPermission branch.
				obj.put("permissionName", String.format("%s,%s", Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT));
			} else {
				obj.put("permissionName", Manifest.permission.RECORD_AUDIO);
			}
			// Custom tip text is used only when the flag is 1 and the property is non-empty;
			// otherwise the library's default text is sent.
			if (NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS == 1) {
				String unisdkTip = SdkMgr.getInst().getPropStr("UNISDK_NGVOICE_PERMISSION_TIPS");
				obj.put("firstText", TextUtils.isEmpty(unisdkTip) ? NgVoiceSettings
						.UNISDK_PERMISSION_TIPS : unisdkTip);
			} else {
				obj.put("firstText", NgVoiceSettings.UNISDK_PERMISSION_TIPS);
			}
			obj.put("gotoSettingReason", SdkMgr.getInst().getPropStr("TIP_SETPERMISSIONINAPPSETTING"));
			UniSdkUtils.d(TAG, "sendToRequestPermissions: " + obj.toString());
			SdkMgr.getInst().ntExtendFunc(obj.toString());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
