/*
 * Exercises SdkNgVoiceExtend through its JSON extendFunc entry on a Robolectric app, where
 * advancing the main looper's clock with idle stands in for time passing during recording and
 * playback. Each test sends a methodId and arguments through call, advances the clock, and reads
 * the answers the SDK stored as "extendFuncCall" entries in its reports list. The test then checks
 * each answer's result, errorCode or respCode. setUp registers a fresh instance with SdkMgr and
 * initializes it, and tearDown clears the voice manager and restores the static NgVoiceSettings
 * fields that tests change. Recording needs RECORD_AUDIO, which the tests grant through the shadow
 * application first.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkNgVoiceExtendTest {
    private Application app;
    private SdkNgVoiceExtend sdk;
    /**
     * Stays -1 until the init listener runs; the first test expects 0.
     */
    private int initCode = -1;

    /** Plays the framework's permission kit: answers from the app's real permission state. */
    static class PermissionKit extends SdkBase {
        /**
         * The last JSON request received, so a test can read which permissions and tip text were
         * asked for.
         */
        String asked;

        PermissionKit(Context ctx) { super(ctx); }

        /**
         * Answers each comma-separated permission with "0" if granted and "-1" otherwise, in
         * request order, and sends the joined list back through SdkMgr.ntExtendFunc as a
         * "requestPermission" call on the channel named in requestChannel; any JSON error becomes
         * a RuntimeException that fails the test.
         */
        @Override
        public void extendFunc(String json) {
            try {
                asked = json;
                JSONObject req = new JSONObject(json);
                StringBuilder result = new StringBuilder();
                for (String p : req.getString("permissionName").split(",")) {
                    if (result.length() > 0) result.append(',');
                    result.append(myCtx.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED ? "0" : "-1");
                }
                SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "requestPermission")
                        .put("channel", req.getString("requestChannel")).put("result", result).toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The remaining overrides do nothing or return fixed values; only extendFunc above does
         * work.
         */
        @Override public String getChannel() { return "netease_permission_kit"; }
        @Override public String getSDKVersion() { return "1"; }
        @Override public void init(OnFinishInitListener l) { }
        @Override public void login() { }
        @Override public void logout() { }
        @Override public void checkOrder(OrderInfo o) { }
        @Override public void openManager() { }
        @Override public void upLoadUserInfo() { }
        @Override public String getLoginSession() { return ""; }
        @Override public String getLoginUid() { return ""; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SdkMgr keeps registrations between tests, so resetting first keeps an earlier test's
        // channels out of this one.
        SdkMgr.reset();
        sdk = new SdkNgVoiceExtend(app);
        SdkMgr.register(sdk);
        sdk.init(code -> initCode = code);
    }

    @After
    public void tearDown() {
        NgVoiceManager.clear();
        // These fields are static and outlive a test, and setProp and the permission-tip setting
        // change them, so each is put back to the value the tests assume at start.
        NgVoiceSettings.maxDuration = 60000;
        NgVoiceSettings.minDuration = 1000;
        NgVoiceSettings.record_format = 0;
        NgVoiceSettings.sampling_rate = 8000;
        NgVoiceSettings.supportMultiPlay = false;
        NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = 0;
    }

    /**
     * kv is read as alternating key and value, so an odd count throws; for example
     * call("ntStartRecord", "voiceFileName", "a") sends
     * {"methodId":"ntStartRecord","channel":"ngvoice_extend","voiceFileName":"a"}. The trailing
     * idle(0) runs answers the SDK posted to the main looper before the caller inspects them.
     */
    private void call(String methodId, Object... kv) throws Exception {
        JSONObject js = new JSONObject().put("methodId", methodId).put("channel", "ngvoice_extend");
        for (int i = 0; i < kv.length; i += 2) js.put((String) kv[i], kv[i + 1]);
        sdk.extendFunc(js.toString());
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The answers sent to the game under this methodId, oldest first. */
    private ArrayList<JSONObject> answers(String methodId) throws Exception {
        ArrayList<JSONObject> list = new ArrayList<>();
        // Each report is an Object[] whose first element is its kind and second its JSON text;
        // only "extendFuncCall" entries count as answers.
        for (Object[] r : sdk.reports) {
            if (!"extendFuncCall".equals(r[0])) continue;
            JSONObject o = new JSONObject((String) r[1]);
            if (methodId.equals(o.getString("methodId"))) list.add(o);
        }
        return list;
    }

    /**
     * The latest answer, or null when none was sent, which lets tests assert that a method stays
     * silent.
     */
    private JSONObject answer(String methodId) throws Exception {
        ArrayList<JSONObject> list = answers(methodId);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Throws NullPointerException when there is no answer, so methods that may stay silent are
     * checked with answer instead.
     */
    private JSONObject result(String methodId) throws Exception {
        return answer(methodId).getJSONObject("result");
    }

    /**
     * Records for ms of clock time and returns the file path from the latest onRecordFinish.
     */
    private String record(String name, long ms) throws Exception {
        call("ntStartRecord", "voiceFileName", name);
        idle(ms);
        call("ntStopRecord");
        return result("onRecordFinish").getString("voiceFilePath");
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Registers a service for the action with the package manager, so intent queries for that
     * action resolve to it.
     */
    private void addService(String action) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "com.example.speech.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void recordsStopsCancelsAndReportsLevel() throws Exception {
        assertEquals(0, initCode);
        call("ntStartRecord", "voiceFileName", "a");
        // Without RECORD_AUDIO the start fails at once, reporting errorCode 1 under
        // onRecordFinish.
        JSONObject denied = answer("onRecordFinish");
        assertFalse(denied.getJSONObject("result").getBoolean("success"));
        assertEquals(1, denied.getJSONObject("result").getInt("errorCode"));

        grant(Manifest.permission.RECORD_AUDIO);
        call("ntStartRecord", "voiceFileName", "a", "enableDecibelCallback", "1", "decibelCallbackInterval", "2");
        idle(2000);
        // Two seconds with interval "2" give four decibel callbacks, and the silent recorder
        // reports "0"; after the stop two more seconds add none, so the callbacks end with the
        // recording.
        assertEquals(4, answers("decibelCallback").size());
        assertEquals("0", result("decibelCallback").getString("decibel"));
        call("ntGetVoiceAmplitude");
        assertEquals(0.0, answer("ntGetVoiceAmplitude").getDouble("result"), 0);
        call("ntStopRecord");
        JSONObject done = result("onRecordFinish");
        assertTrue(done.getBoolean("success"));
        // Duration is reported in seconds, so 2000 ms of clock gives 2.0, and the default format
        // writes the name with ".amr".
        assertEquals(2.0, done.getDouble("duration"), 0.001);
        File amr = new File(done.getString("voiceFilePath"));
        assertEquals("a.amr", amr.getName());
        assertEquals(6 + 100, amr.length()); // "#!AMR\n" and one 20 ms frame of silence each
        idle(2000);
        assertEquals(4, answers("decibelCallback").size());

        call("ntStartRecord", "voiceFileName", "b", "recordFormat", "1", "samplingRate", "16000");
        idle(1500);
        call("ntStopRecord");
        File wav = new File(result("onRecordFinish").getString("voiceFilePath"));
        // recordFormat "1" writes a WAV file: 44 header bytes plus 1.5 s × 16000 samples/s × 2
        // bytes = 48000 data bytes.
        assertEquals(44 + 48000, wav.length());

        call("ntStartRecord", "voiceFileName", "c");
        idle(1000);
        call("ntCancelRecord");
        // Cancelling reports errorCode 3 and leaves no c.amr beside the earlier recordings.
        assertEquals(3, result("onRecordFinish").getInt("errorCode"));
        assertFalse(new File(wav.getParent(), "c.amr").exists());

        call("ntStartRecord", "voiceFileName", "d", "recordFormat", "wav");
        JSONObject bad = answer("ntStartRecord");
        // A format that is not a number fails the whole call with respCode 10000 and the
        // exception's name in respMsg, answered under ntStartRecord rather than onRecordFinish.
        assertEquals(10000, bad.getInt("respCode"));
        assertTrue(bad.getString("respMsg").contains("NumberFormatException"));
    }

    @Test
    public void uploadsDownloadsAndTranslates() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        String path = record("up", 1200);
        call("ntUploadVoiceFile", "filePath", path);
        JSONObject up = result("onUploadFinish");
        assertTrue(up.getBoolean("success"));
        // The key returned by the upload is what the download and translation calls take.
        String key = up.getString("key");

        call("ntDownloadVoiceFile", "key", key, "voiceFileName", "down.amr");
        JSONObject down = answer("onDownloadFinish");
        assertEquals(0, down.getInt("errorCode"));
        File got = new File(down.getJSONObject("result").getString("voiceFilePath"));
        assertEquals("down.amr", got.getName());
        // The download, saved under the given name, must hold exactly the uploaded file's bytes.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(got.toPath()));

        call("ntDownloadVoiceFile", "key", "nokey");
        // An unknown key gives errorCode 2 with the server status "404" as errMsg, while an empty
        // key gives errorCode 1.
        assertEquals(2, answer("onDownloadFinish").getInt("errorCode"));
        assertEquals("404", answer("onDownloadFinish").getString("errMsg"));
        call("ntDownloadVoiceFile", "key", "");
        assertEquals(1, answer("onDownloadFinish").getInt("errorCode"));

        call("ntUploadVoiceFile", "filePath", path + ".missing");
        // A missing local file gives errorCode 12 and the upload-failure message.
        assertEquals(12, answer("onUploadFinish").getInt("errorCode"));
        assertEquals("上传失败", answer("onUploadFinish").getString("errMsg"));

        call("ntGetTranslation", "key", key);
        JSONObject tr = answer("onTranslateFinish");
        // Translation fails with errorCode 12 and the empty-content message, yet the key is still
        // echoed in result.
        assertEquals(12, tr.getInt("errorCode"));
        assertEquals("转换失败，内容为空", tr.getString("errMsg"));
        assertEquals(key, tr.getJSONObject("result").getString("key"));
    }

    @Test
    public void playsPausesResumesSeeksStopsAndClearsCache() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        // Clock trace for this 2000 ms file: 1000 ms play, then a 3000 ms pause adds nothing. Then
        // 900 ms more reaches 1900 with no finish, and 200 ms more passes 2000 and finishes, so
        // paused time does not count.
        String path = record("p", 2000);
        call("ntStartPlayback", "voiceFilePath", path);
        // The volume call sends no answer of its own, as checked further down.
        call("ntSetPlaybackVolume", "voiceFilePath", path, "volume", 50);
        idle(1000);
        call("ntPausePlayback", "voiceFilePath", path);
        idle(3000);
        assertNull(answer("onPlaybackFinish"));
        call("ntResumePlayback", "voiceFilePath", path);
        idle(900);
        assertNull(answer("onPlaybackFinish"));
        idle(200);
        assertTrue(result("onPlaybackFinish").getBoolean("success"));
        assertEquals(path, result("onPlaybackFinish").getString("voiceFilePath"));

        call("ntStartPlayback", "voiceFilePath", path);
        // Seeking to 1900 leaves 100 ms, so 150 ms of clock finishes the second playback.
        call("ntSetSeekTo", "voiceFilePath", path, "seekTo", 1900);
        idle(150);
        assertEquals(2, answers("onPlaybackFinish").size());

        call("ntStartPlayback", "voiceFilePath", path, "seekTo", 500);
        // Stopping reports onPlaybackFinish at once, making the third, and no further finish
        // follows in the next 3000 ms.
        call("ntStopPlayback", "voiceFilePath", path);
        assertEquals(3, answers("onPlaybackFinish").size());
        idle(3000);
        assertEquals(3, answers("onPlaybackFinish").size());
        assertNull(answer("ntSetPlaybackVolume"));

        // A time of 0 clears the cache, and the recording goes with it, so playing the deleted
        // path gives errorCode 404.
        call("ntClearVoiceCache", "time", 0);
        assertFalse(new File(path).exists());
        call("ntStartPlayback", "voiceFilePath", path);
        assertEquals(404, answer("onPlaybackFinish").getInt("errorCode"));
        assertEquals("播放失败", answer("onPlaybackFinish").getString("errMsg"));
    }

    @Test
    public void textToSpeechAndSpeechToTextUseTheDeviceServices() throws Exception {
        // With no speech services registered, both availability checks are false, speechToText
        // answers an empty list and ntTextToVoice gives errorCode 7.
        call("textToSpeechAvailable");
        assertFalse(result("textToSpeechAvailable").getBoolean("success"));
        call("speechToTextAvailable");
        assertFalse(result("speechToTextAvailable").getBoolean("success"));
        call("speechToText");
        assertEquals("[]", result("speechToText").getString("texts"));
        call("ntTextToVoice", "text", "hi", "voiceFileName", "srv");
        assertEquals(7, answer("onTextToVoiceFinish").getInt("errorCode"));
        assertFalse(result("onTextToVoiceFinish").getBoolean("success"));

        // These two registrations plus RECORD_AUDIO make both services count as available.
        addService(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        addService(RecognitionService.SERVICE_INTERFACE);
        grant(Manifest.permission.RECORD_AUDIO);
        call("textToSpeechAvailable");
        assertTrue(result("textToSpeechAvailable").getBoolean("success"));
        call("speechToTextAvailable");
        assertTrue(result("speechToTextAvailable").getBoolean("success"));

        call("textToSpeech", "text", "你好", "needGenerateVoiceFile", 1);
        // Nothing is answered before the engine reports its init.
        assertNull(answer("textToSpeech"));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The result is set before onInit fires, so the synthesis the SDK runs once init succeeds
        // reports success, and the answer names a real file.
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(0);
        File tts = new File(result("textToSpeech").getString("voiceFile"));
        assertTrue(tts.isFile());
        assertEquals("你好", engine.getLastSynthesizeToFileText());
        // With a TTS service present, ntTextToVoice succeeds and writes the given name with
        // ".wav".
        call("ntTextToVoice", "text", "再见", "language", "zh-CN", "voiceFileName", "srv");
        JSONObject srv = result("onTextToVoiceFinish");
        assertTrue(srv.getBoolean("success"));
        assertEquals("srv.wav", new File(srv.getString("voiceFilePath")).getName());
        assertTrue(new File(srv.getString("voiceFilePath")).isFile());

        call("setSpeechToTextLanguage", "lan", "zh-CN");
        assertTrue(result("setSpeechToTextLanguage").getBoolean("success"));
        call("speechToText");
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The language set through setSpeechToTextLanguage travels as the recognizer intent's
        // EXTRA_LANGUAGE.
        assertEquals("zh-CN", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("打开地图", "打开")));
        recognizer.triggerOnResults(heard);
        idle(0);
        // The recognition results come back as a JSON array string in the recognizer's order.
        assertEquals(new JSONArray(Arrays.asList("打开地图", "打开")).toString(), result("speechToText").getString("texts"));
    }

    @Test
    public void voiceCommandsRegisterRecognizeAndDelete() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        // setVMOption sends no answer, as the end of the test checks.
        call("setVMOption", "threshold", 0.5);
        call("initVM", "token", "");
        // An empty token fails init with code 2, and registration afterwards fails too.
        assertEquals(2, result("onVMInitFinish").getInt("code"));
        call("startRegister", "id", 3);
        assertEquals("注册失败", answer("onVMRegisterFinish").getString("errMsg"));

        call("initVM", "token", "t0k");
        assertEquals("初始化成功", answer("onVMInitFinish").getString("errMsg"));
        // After a successful init, 1500 ms of recording registers command 3, kept as a file that
        // getCacheCmd lists.
        call("startRegister", "id", 3);
        idle(1500);
        call("stopRegister");
        assertEquals(0, answer("onVMRegisterFinish").getInt("errorCode"));
        call("getCacheCmd");
        JSONArray cmds = answer("onGetCacheCmdFinish").getJSONArray("result");
        assertEquals(1, cmds.length());
        assertEquals(3, cmds.getJSONObject(0).getInt("id"));
        assertTrue(new File(cmds.getJSONObject(0).getString("path")).isFile());

        // a recording as long as the registered one (within the tolerance) is that command; a longer one is none
        call("startRecognize");
        // 1600 ms against the 1500 ms registration matches id 3; the 3000 ms recording below
        // matches none and gives id -1.
        idle(1600);
        call("stopRecognize");
        assertEquals(3, result("onVMRecognizeFinish").getInt("id"));
        assertEquals("识别成功", answer("onVMRecognizeFinish").getString("errMsg"));
        call("startRecognize");
        idle(3000);
        call("stopRecognize");
        JSONObject rec = result("onVMRecognizeFinish");
        assertEquals(-1, rec.getInt("id"));
        assertEquals("识别失败", answer("onVMRecognizeFinish").getString("errMsg"));

        call("deleteVoiceCmd", "id", 3);
        call("getCacheCmd");
        assertEquals(0, answer("onGetCacheCmdFinish").getJSONArray("result").length());
        // With the only command deleted and the decoder stopped, startRecognize fails at once with
        // code 1.
        call("stopDecoder");
        call("startRecognize");
        assertEquals(1, result("onVMRecognizeFinish").getInt("code"));
        assertNull(answer("setVMOption"));
    }

    @Test
    public void initAndSetPropReachTheEngineSettings() throws Exception {
        // ngVoiceInit copies url, useragent and uid into the static NgVoiceSettings.
        call("ngVoiceInit", "url", "http://127.0.0.1:18080/voice", "useragent", "game/1", "uid", "u1");
        assertTrue(result("ngVoiceInit").getBoolean("success"));
        assertEquals("http://127.0.0.1:18080/voice", NgVoiceSettings.url);
        assertEquals("game/1", NgVoiceSettings.useragent);
        assertEquals("u1", NgVoiceSettings.uid);
        // With no url argument, ngVoiceInit takes the SERVER_PATH given through
        // doSepcialConfigVal.
        sdk.doSepcialConfigVal(new JSONObject().put("SERVER_PATH", "http://127.0.0.1:18081/v"));
        call("ngVoiceInit");
        assertEquals("http://127.0.0.1:18081/v", NgVoiceSettings.url);

        call("ngVoiceSetProp", "USERINFO_UID", "u2", "SERVER_HOST", "127.0.0.1", "SERVER_TOUSER", "u3",
                "KEEP_TYPE", "7", "LANGUAGE", "en", "MAX_DURATION", 1.5, "MIN_DURATION", 0.5,
                "RECORD_FORMAT", "1", "SAMPLING_RATE", "8000", "USE_FILEPICKER", "1", "SUPPORT_MULTI_PLAY", "1");
        assertTrue(result("ngVoiceSetProp").getBoolean("success"));
        assertEquals("u2", NgVoiceSettings.uid);
        assertEquals("u3", NgVoiceSettings.tousers);
        assertEquals("en", NgVoiceSettings.lang);
        // Durations arrive in seconds and are stored in milliseconds, so 1.5 becomes 1500.
        // SERVER_TOUSER lands in tousers and USE_FILEPICKER in use_filePack.
        assertEquals(1500, NgVoiceSettings.maxDuration);
        assertTrue(NgVoiceSettings.use_filePack && NgVoiceSettings.supportMultiPlay);

        grant(Manifest.permission.RECORD_AUDIO);
        call("ntStartRecord", "voiceFileName", "short");
        idle(300);
        call("ntStopRecord");
        // 300 ms is under the 0.5 s minimum set above, so stopping gives errorCode 2.
        assertEquals(2, result("onRecordFinish").getInt("errorCode"));
        call("ntStartRecord", "voiceFileName", "long");
        idle(5000);
        // No stop is sent: the recording ends itself at the 1.5 s maximum. The 8000 Hz WAV holds
        // 44 + 1.5 × 8000 × 2 = 24044 bytes.
        JSONObject done = result("onRecordFinish");
        assertEquals(1.5, done.getDouble("duration"), 0.001);
        assertEquals(44 + 24000, new File(done.getString("voiceFilePath")).length());

        call("ngVoiceSetProp", "LANGUAGE", "ja", "BIT_RATE", "fast");
        // The unparsable BIT_RATE fails the call with respCode 10000, yet LANGUAGE from the same
        // call still took effect.
        assertEquals(10000, answer("ngVoiceSetProp").getInt("respCode"));
        assertEquals("ja", NgVoiceSettings.lang);
    }

    @Test
    public void requestsPermissionsThroughThePermissionKit() throws Exception {
        call("hasPermissions");
        // hasPermissions follows the RECORD_AUDIO grant.
        assertFalse(result("hasPermissions").getBoolean("success"));
        grant(Manifest.permission.RECORD_AUDIO);
        call("hasPermissions");
        assertTrue(result("hasPermissions").getBoolean("success"));

        PermissionKit kit = new PermissionKit(app);
        SdkMgr.register(kit);
        // With tips enabled, requestPermissions goes through the registered permission kit and
        // passes the tip text as firstText.
        sdk.setPropStr("ENABLE_UNISDK_PERMISSION_TIPS", "1");
        sdk.setPropStr("UNISDK_NGVOICE_PERMISSION_TIPS", "需要麦克风");
        call("requestPermissions");
        JSONObject asked = new JSONObject(kit.asked);
        // Both RECORD_AUDIO and BLUETOOTH_CONNECT are requested. Success here rests on
        // RECORD_AUDIO alone, since BLUETOOTH_CONNECT is still denied.
        assertEquals(Manifest.permission.RECORD_AUDIO + "," + Manifest.permission.BLUETOOTH_CONNECT,
                asked.getString("permissionName"));
        assertEquals("需要麦克风", asked.getString("firstText"));
        assertTrue(result("onRequestPermissions").getBoolean("success"));
        // The headset receiver is registered only once BLUETOOTH_CONNECT has been granted.
        assertFalse(bluetoothMonitored());

        grant(Manifest.permission.BLUETOOTH_CONNECT);
        call("requestPermissions");
        assertTrue(bluetoothMonitored());

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("requestPermissions");
        // With RECORD_AUDIO denied, the answer carries errorCode -1.
        assertEquals(-1, answer("onRequestPermissions").getInt("errorCode"));
        assertFalse(result("onRequestPermissions").getBoolean("success"));

        // A grant delivered later through sdkOnRequestPermissionsResult sends a new, successful
        // onRequestPermissions.
        sdk.sdkOnRequestPermissionsResult(9, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertTrue(result("onRequestPermissions").getBoolean("success"));
    }

    /**
     * True when any registered receiver listens for Bluetooth headset connection changes.
     */
    private boolean bluetoothMonitored() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) return true;
        }
        return false;
    }

    @Test
    public void otherChannelsUnknownMethodsAndCallsBeforeInit() throws Exception {
        // An unknown methodId and a call for another channel both leave reports empty.
        call("noSuchMethod");
        assertTrue(sdk.reports.isEmpty());
        sdk.extendFunc("{\"methodId\":\"clear\",\"channel\":\"other_channel\"}");
        assertTrue(sdk.reports.isEmpty());
        // Routed through SdkMgr, the channel matches regardless of case, so "NGVOICE_EXTEND"
        // reaches this instance.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"clear\",\"channel\":\"NGVOICE_EXTEND\"}");
        assertTrue(result("clear").getBoolean("success"));

        // An instance that was never initialized answers ntStopRecord with respCode 10000, even
        // though the call carries no channel. The constructor alone has already set
        // INNER_MODE_NO_PAY to "1".
        SdkNgVoiceExtend fresh = new SdkNgVoiceExtend(app);
        fresh.extendFunc("{\"methodId\":\"ntStopRecord\"}");
        JSONObject err = new JSONObject((String) fresh.lastReport("extendFuncCall"));
        assertEquals("ntStopRecord", err.getString("methodId"));
        assertEquals(10000, err.getInt("respCode"));
        assertEquals("1", fresh.getPropStr("INNER_MODE_NO_PAY"));
    }
}
