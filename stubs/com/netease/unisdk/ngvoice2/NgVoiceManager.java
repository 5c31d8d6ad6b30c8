/*
 * Stand-in for the NetEase voice engine (com.netease.unisdk.ngvoice2), a device-facing engine with its
 * own speech servers that no registry serves. It has just the members SdkNgVoiceExtend calls and works
 * on this machine's files:
 * - a recording is a real file in the app cache (AMR or WAV). There is no microphone here, so it holds
 *   silence, as long as the time between start and stop;
 * - upload copies the file into a store in the app cache under a new key, and download finds it there;
 * - playback has no speaker: it keeps the position on the main looper's clock and reports its end;
 * - text to speech and speech to text use the device's own TextToSpeech and SpeechRecognizer services;
 *   server text to voice is made by the device's text-to-speech engine, as the voice server is not here;
 * - recognition on the voice server (translation) is not here and answers with no text; the voice-command
 *   module stores the registered recordings and, as they hold silence, matches a recording to the command
 *   whose recording is closest in length, within VM_TOLERANCE_MS (no match otherwise);
 * - permissions are the app's real Android permission state.
 * Every answer goes through the callback the caller set, posted to the main looper.
 */
package com.netease.unisdk.ngvoice2;

import android.Manifest;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.netease.unisdk.ngvoice2.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class NgVoiceManager {
    private static final String TAG = "NGV#NgVoiceManager";

    static final int ERR_NO_PERMISSION = 1;
    static final int ERR_TOO_SHORT = 2;
    static final int ERR_CANCELLED = 3;
    static final int ERR_NOT_RECORDING = 4;
    static final int ERR_BUSY = 5;
    static final int ERR_FILE = 6;
    static final int ERR_NOT_FOUND = 404;
    static final int ERR_NO_TTS = 7;
    static final int VM_NOT_INITED = 1;
    static final int VM_NO_TOKEN = 2;
    static final int VM_NO_MATCH = 3;
    static final long VM_TOLERANCE_MS = 200;

    private static final byte AMR_NO_DATA = 0x7C;
    private static final int[] AMR_NB_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] AMR_WB_FRAME = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    private static NgVoiceManager instance;

    private final Context ctx;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NgVoiceCallback callback;
    private BroadcastReceiver bluetoothMonitor;

    private Recording recording;
    private final Map<String, Playback> playbacks = new HashMap<>();

    private TextToSpeech tts;
    private Boolean ttsReady;
    private final List<Runnable> ttsWaiting = new ArrayList<>();
    /** The utterances under way: id to { callback, file or null }. */
    private final Map<String, Object[]> ttsPending = new HashMap<>();
    private String sttLanguage = "";
    private SpeechRecognizer recognizer;

    private boolean vmInited;
    private String vmOption = "";

    private NgVoiceManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized NgVoiceManager getInstance(Context ctx) {
        if (instance == null) instance = new NgVoiceManager(ctx);
        return instance;
    }

    /** Stops every recording and playback, releases the device services and drops the instance. */
    public static synchronized void clear() {
        NgVoiceManager m = instance;
        instance = null;
        if (m == null) return;
        m.main.removeCallbacksAndMessages(null);
        if (m.recording != null) m.recording.file.delete();
        m.recording = null;
        m.playbacks.clear();
        if (m.bluetoothMonitor != null) m.ctx.unregisterReceiver(m.bluetoothMonitor);
        if (m.tts != null) m.tts.shutdown();
        if (m.recognizer != null) m.recognizer.destroy();
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    // region permissions and device
    public boolean hasPermissions(String permission) {
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Routes recording to a Bluetooth headset while one is connected. */
    public void initBluetoothMonitor(Context context) {
        if (bluetoothMonitor != null) return;
        bluetoothMonitor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    am.startBluetoothSco();
                    am.setBluetoothScoOn(true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    am.setBluetoothScoOn(false);
                    am.stopBluetoothSco();
                }
            }
        };
        ctx.registerReceiver(bluetoothMonitor, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    /** The engine starts no activity of its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The answer to a record-audio request made by the host. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) return;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                post(() -> callback.onRequestPermissions(granted));
            }
        }
    }
    // endregion

    // region recording
    private static final int KIND_VOICE = 0, KIND_REGISTER = 1, KIND_RECOGNIZE = 2;

    private final class Recording {
        final int kind;
        final File file;
        final boolean wav;
        final boolean amrWb;
        final int samplingRate;
        final long startedAt = SystemClock.elapsedRealtime();

        Recording(int kind, File file, int format, int useAmrwb, int samplingRate) {
            this.kind = kind;
            this.file = file;
            this.wav = format == 1;
            this.amrWb = useAmrwb == 1;
            this.samplingRate = samplingRate > 0 ? samplingRate : (amrWb ? 16000 : 8000);
        }

        long elapsed() {
            long ms = SystemClock.elapsedRealtime() - startedAt;
            return NgVoiceSettings.maxDuration > 0 ? Math.min(ms, NgVoiceSettings.maxDuration) : ms;
        }

        /** Writes the header and the silence the microphone-less device captured in ms milliseconds. */
        void write(long ms) throws IOException {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                if (wav) {
                    int dataLen = (int) (samplingRate * 2L * ms / 1000);
                    out.write(wavHeader(samplingRate, dataLen));
                    out.write(new byte[dataLen]);
                } else {
                    out.write((amrWb ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.US_ASCII));
                    byte[] frames = new byte[(int) (ms / 20)];
                    java.util.Arrays.fill(frames, AMR_NO_DATA);
                    out.write(frames);
                }
            }
        }
    }

    private static byte[] wavHeader(int rate, int dataLen) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }

    private File voiceDir() {
        return TextUtils.isEmpty(NgVoiceSettings.local_path) ? new File(ctx.getCacheDir(), "ngvoice")
                : new File(NgVoiceSettings.local_path);
    }

    private File voiceFile(String name, boolean wav) {
        if (TextUtils.isEmpty(name)) name = "voice_" + System.currentTimeMillis();
        if (name.indexOf('.') < 0) name += wav ? ".wav" : ".amr";
        return new File(voiceDir(), name);
    }

    public void ntStartRecord(String voiceFileName, int isMonitor, int frequency) {
        ntStartRecord(voiceFileName, isMonitor, frequency, NgVoiceSettings.record_format, NgVoiceSettings.use_AMRWB,
                NgVoiceSettings.bit_rate, NgVoiceSettings.sampling_rate);
    }

    /** frequency: decibel reports a second while isMonitor is 1. bitRate only names the AMR mode. */
    public void ntStartRecord(String voiceFileName, int isMonitor, int frequency, int recordFormat, int useAmrwb,
                              int bitRate, int samplingRate) {
        Recording r = startRecording(KIND_VOICE, voiceFile(voiceFileName, recordFormat == 1), recordFormat, useAmrwb,
                samplingRate);
        if (r == null) return;
        if (isMonitor == 1) {
            final long interval = 1000L / Math.max(1, frequency);
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recording != r) return;
                    // The level of silence: no microphone on this device.
                    callback.onRecordVolumeData("0", (int) r.elapsed());
                    main.postDelayed(this, interval);
                }
            }, interval);
        }
    }

    private Recording startRecording(int kind, File file, int format, int useAmrwb, int samplingRate) {
        String err = null;
        int code = 0;
        if (!hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            code = ERR_NO_PERMISSION;
            err = "no RECORD_AUDIO permission";
        } else if (recording != null) {
            code = ERR_BUSY;
            err = "a recording is already running";
        }
        final Recording r = new Recording(kind, file, format, useAmrwb, samplingRate);
        if (err == null) {
            try {
                r.write(0);
            } catch (IOException e) {
                code = ERR_FILE;
                err = "cannot write " + file + ": " + e.getMessage();
            }
        }
        if (err != null) {
            final int c = code;
            final String m = err;
            L.e(TAG, m);
            post(() -> {
                if (kind == KIND_VOICE) callback.onRecordFinish(false, "", 0, c, m);
                else if (kind == KIND_REGISTER) callback.onVMRegisterFinish(c);
                else callback.onVMRecognizeFinish(c, -1);
            });
            return null;
        }
        recording = r;
        if (NgVoiceSettings.maxDuration > 0) {
            main.postDelayed(() -> {
                if (recording == r) stopRecording(kind);
            }, NgVoiceSettings.maxDuration);
        }
        return r;
    }

    /** Ends the running recording of this kind: writes its file and returns it, or null after reporting. */
    private Recording stopRecording(int kind) {
        final Recording r = recording;
        if (r == null || r.kind != kind) {
            post(() -> {
                if (kind == KIND_VOICE) callback.onRecordFinish(false, "", 0, ERR_NOT_RECORDING, "not recording");
                else if (kind == KIND_REGISTER) callback.onVMRegisterFinish(ERR_NOT_RECORDING);
                else callback.onVMRecognizeFinish(ERR_NOT_RECORDING, -1);
            });
            return null;
        }
        recording = null;
        final long ms = r.elapsed();
        final float seconds = ms / 1000f;
        String err = null;
        int code = 0;
        if (ms < NgVoiceSettings.minDuration) {
            code = ERR_TOO_SHORT;
            err = "recording shorter than " + NgVoiceSettings.minDuration + " ms";
        } else {
            try {
                r.write(ms);
            } catch (IOException e) {
                code = ERR_FILE;
                err = "cannot write " + r.file + ": " + e.getMessage();
            }
        }
        if (err != null) {
            r.file.delete();
            final int c = code;
            final String m = err;
            post(() -> {
                if (kind == KIND_VOICE) callback.onRecordFinish(false, "", seconds, c, m);
                else if (kind == KIND_REGISTER) callback.onVMRegisterFinish(c);
                else callback.onVMRecognizeFinish(c, -1);
            });
            return null;
        }
        if (kind == KIND_VOICE) {
            post(() -> callback.onRecordFinish(true, r.file.getAbsolutePath(), seconds, 0, ""));
        }
        return r;
    }

    public void ntStopRecord() {
        stopRecording(KIND_VOICE);
    }

    public void ntCancelRecord() {
        final Recording r = recording;
        if (r == null || r.kind != KIND_VOICE) return;
        recording = null;
        r.file.delete();
        final float seconds = r.elapsed() / 1000f;
        post(() -> callback.onRecordFinish(false, "", seconds, ERR_CANCELLED, "recording cancelled"));
    }

    /** The input level of the running recording: silence, as the device has no microphone. */
    public float ntGetVoiceAmplitude() {
        return 0f;
    }
    // endregion

    // region upload, download, translation
    private File storeDir() {
        return new File(ctx.getCacheDir(), "ngvoice_store");
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** Uploads go to the store in the app cache, whether through the file picker or the voice server. */
    public void ntUploadVoiceFile(String filePath, String filePickerUrl, String filePickerToken, String fpFileUrl,
                                  String fpFileFormat) {
        File f = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (f == null || !f.isFile()) {
            post(() -> callback.onUploadFinish(false, ERR_FILE, filePath, ""));
            return;
        }
        final String key = UUID.randomUUID().toString().replace("-", "");
        try {
            copy(f, new File(storeDir(), key));
            post(() -> callback.onUploadFinish(true, 0, filePath, key));
        } catch (IOException e) {
            L.e(TAG, "upload: " + e);
            post(() -> callback.onUploadFinish(false, ERR_FILE, filePath, ""));
        }
    }

    /** On failure the path carries the status: "400" for no key, "404" for a key the store does not have. */
    public void ntDownloadVoiceFile(String key, String voiceFileName) {
        File stored = TextUtils.isEmpty(key) ? null : new File(storeDir(), key);
        if (stored == null || !stored.isFile()) {
            final int code = stored == null ? 400 : ERR_NOT_FOUND;
            post(() -> callback.onDownloadFinish(false, code, key, String.valueOf(code)));
            return;
        }
        File to = new File(voiceDir(), TextUtils.isEmpty(voiceFileName) ? key : voiceFileName);
        try {
            copy(stored, to);
            post(() -> callback.onDownloadFinish(true, 0, key, to.getAbsolutePath()));
        } catch (IOException e) {
            post(() -> callback.onDownloadFinish(false, ERR_FILE, key, e.getMessage()));
        }
    }

    /** Speech recognition runs on the voice server, which is not here: the answer carries no text. */
    public void ntGetTranslation(String key) {
        L.e(TAG, "ntGetTranslation: no voice server to recognise " + key);
        post(() -> callback.onTranslateFinish(key, null));
    }
    // endregion

    // region playback
    private final class Playback {
        final String path;
        final long durationMs;
        long position;
        long startedAt = -1;
        float volume = 1f;
        final Runnable end = this::ended;

        Playback(String path, long durationMs) {
            this.path = path;
            this.durationMs = durationMs;
        }

        void play() {
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(end, Math.max(0, durationMs - position));
        }

        void hold() {
            if (startedAt >= 0) position += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
            main.removeCallbacks(end);
        }

        void ended() {
            playbacks.remove(path);
            callback.onPlaybackFinish(true, path, 0);
        }
    }

    /** The length of an AMR or WAV file in milliseconds, or -1 when it is neither. */
    static long durationOf(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[9];
            int n = in.read(head);
            String s = new String(head, 0, Math.max(n, 0), StandardCharsets.US_ASCII);
            if (s.startsWith("RIFF") && f.length() >= 44) {
                in.seek(28);
                int byteRate = Integer.reverseBytes(in.readInt());
                return byteRate <= 0 ? -1 : (f.length() - 44) * 1000 / byteRate;
            }
            int[] sizes = s.startsWith("#!AMR-WB\n") ? AMR_WB_FRAME : s.startsWith("#!AMR\n") ? AMR_NB_FRAME : null;
            if (sizes == null) return -1;
            long pos = sizes == AMR_WB_FRAME ? 9 : 6, frames = 0;
            while (pos < f.length()) {
                in.seek(pos);
                pos += 1 + sizes[(in.read() >> 3) & 0x0F];
                frames++;
            }
            return frames * 20;
        } catch (IOException e) {
            return -1;
        }
    }

    public void ntStartPlayback(String voiceFilePath, int seekTo) {
        File f = TextUtils.isEmpty(voiceFilePath) ? null : new File(voiceFilePath);
        long duration = f == null || !f.isFile() ? -1 : durationOf(f);
        if (duration < 0) {
            post(() -> callback.onPlaybackFinish(false, voiceFilePath, f != null && f.isFile() ? ERR_FILE : ERR_NOT_FOUND));
            return;
        }
        if (!NgVoiceSettings.supportMultiPlay) {
            for (Iterator<Playback> it = playbacks.values().iterator(); it.hasNext(); ) {
                Playback p = it.next();
                it.remove();
                p.hold();
                post(() -> callback.onPlaybackFinish(true, p.path, 0));
            }
        }
        Playback old = playbacks.remove(voiceFilePath);
        if (old != null) old.hold();
        Playback p = new Playback(voiceFilePath, duration);
        p.position = Math.min(Math.max(seekTo, 0), duration);
        playbacks.put(voiceFilePath, p);
        p.play();
    }

    public void ntStopPlayback(String voiceFilePath) {
        Playback p = playbacks.remove(voiceFilePath);
        if (p == null) return;
        p.hold();
        post(() -> callback.onPlaybackFinish(true, voiceFilePath, 0));
    }

    public void ntPausePlayback(String voiceFilePath) {
        Playback p = playbacks.get(voiceFilePath);
        if (p != null) p.hold();
    }

    public void ntResumePlayback(String voiceFilePath) {
        Playback p = playbacks.get(voiceFilePath);
        if (p != null && p.startedAt < 0) p.play();
    }

    public void ntSetVolume(String voiceFilePath, float volume) {
        Playback p = playbacks.get(voiceFilePath);
        if (p != null) p.volume = Math.max(0f, Math.min(1f, volume));
    }

    public void ntSeekTo(String voiceFilePath, int seekTo) {
        Playback p = playbacks.get(voiceFilePath);
        if (p == null) return;
        boolean playing = p.startedAt >= 0;
        p.hold();
        p.position = Math.min(Math.max(seekTo, 0), p.durationMs);
        if (playing) p.play();
    }

    /** Deletes the voice files older than time seconds (0: all of them). */
    public void ntClearVoiceCache(long time) {
        File[] files = voiceDir().listFiles();
        if (files == null) return;
        long limit = System.currentTimeMillis() - time * 1000;
        for (File f : files) {
            if (f.isFile() && (time <= 0 || f.lastModified() <= limit) && !playbacks.containsKey(f.getAbsolutePath())) {
                f.delete();
            }
        }
    }
    // endregion

    // region text to speech and speech to text (the device's own services)
    private static boolean hasService(Context ctx, String action) {
        return !ctx.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
    }

    public boolean textToSpeechAvailable() {
        return hasService(ctx, TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
    }

    public boolean speechToTextAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(ctx);
    }

    public void setSpeechToTextLanguage(String language) {
        sttLanguage = language == null ? "" : language;
    }

    /** Speaks the text, or writes it to a voice file when asked; answers with the file path or "". */
    public void textToSpeech(String text, boolean needGenerateVoiceFile, TextToSpeechCallback cb) {
        File file = needGenerateVoiceFile ? new File(voiceDir(), "tts_" + System.currentTimeMillis() + ".wav") : null;
        synthesize(text, "", file, cb);
    }

    /** Made by the device's text-to-speech engine into voiceFileName; the voice server is not here. */
    public void textToSpeechServer(String text, String language, String voiceFileName, TextToSpeechServerCallback cb) {
        if (!textToSpeechAvailable()) {
            post(() -> cb.onResult(ERR_NO_TTS, "no voice server and no text-to-speech engine on this device", ""));
            return;
        }
        File file = voiceFile(TextUtils.isEmpty(voiceFileName) ? "tts_" + System.currentTimeMillis() : voiceFileName,
                true);
        synthesize(text, language, file, path -> {
            if (TextUtils.isEmpty(path)) cb.onResult(ERR_NO_TTS, "text to speech failed", "");
            else cb.onResult(0, "success", path);
        });
    }

    private void synthesize(String text, String language, File file, TextToSpeechCallback cb) {
        if (Boolean.FALSE.equals(ttsReady) || !textToSpeechAvailable()) {
            post(() -> cb.onResult(""));
            return;
        }
        Runnable job = () -> {
            if (!ttsReady) {
                cb.onResult("");
                return;
            }
            if (!TextUtils.isEmpty(language)) tts.setLanguage(Locale.forLanguageTag(language));
            String id = UUID.randomUUID().toString();
            ttsPending.put(id, new Object[]{cb, file});
            int res;
            if (file != null) {
                file.getParentFile().mkdirs();
                res = tts.synthesizeToFile(text, null, file, id);
            } else {
                res = tts.speak(text, TextToSpeech.QUEUE_ADD, null, id);
            }
            if (res != TextToSpeech.SUCCESS && ttsPending.remove(id) != null) cb.onResult("");
        };
        if (tts == null) {
            ttsWaiting.add(job);
            tts = new TextToSpeech(ctx, status -> {
                ttsReady = status == TextToSpeech.SUCCESS;
                for (Runnable r : ttsWaiting) r.run();
                ttsWaiting.clear();
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                }

                @Override
                public void onDone(String id) {
                    post(() -> utteranceEnded(id, true));
                }

                @Override
                public void onError(String id) {
                    post(() -> utteranceEnded(id, false));
                }
            });
        } else if (ttsReady == null) {
            ttsWaiting.add(job);
        } else {
            job.run();
        }
    }

    private void utteranceEnded(String id, boolean done) {
        Object[] u = ttsPending.remove(id);
        if (u == null) return;
        File file = (File) u[1];
        if (!done && file != null) file.delete();
        ((TextToSpeechCallback) u[0]).onResult(done && file != null ? file.getAbsolutePath() : "");
    }

    /** Listens once through the device's recogniser; answers with its candidates, or an empty list. */
    public void speechToText(SpeechToTextCallback cb) {
        if (!speechToTextAvailable() || !hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            post(() -> cb.onResult(new ArrayList<>()));
            return;
        }
        if (recognizer != null) recognizer.destroy();
        final SpeechRecognizer sr = SpeechRecognizer.createSpeechRecognizer(ctx);
        recognizer = sr;
        sr.setRecognitionListener(new RecognitionListener() {
            private void done(List<String> texts) {
                sr.destroy();
                if (recognizer == sr) recognizer = null;
                cb.onResult(texts);
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                done(texts == null ? new ArrayList<>() : texts);
            }

            @Override
            public void onError(int error) {
                L.e(TAG, "speechToText error " + error);
                done(new ArrayList<>());
            }

            @Override public void onReadyForSpeech(Bundle params) { }
            @Override public void onBeginningOfSpeech() { }
            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEndOfSpeech() { }
            @Override public void onPartialResults(Bundle partialResults) { }
            @Override public void onEvent(int eventType, Bundle params) { }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (!TextUtils.isEmpty(sttLanguage)) intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sttLanguage);
        sr.startListening(intent);
    }
    // endregion

    // region voice-command match
    private File cmdDir() {
        return new File(ctx.getCacheDir(), "ngvoice_cmd");
    }

    /** The command recordings kept in the cache, by id. */
    public Map<Integer, String> getCacheCmdFiles() {
        Map<Integer, String> map = new TreeMap<>();
        File[] files = cmdDir().listFiles();
        if (files == null) return map;
        for (File f : files) {
            String name = f.getName();
            try {
                map.put(Integer.parseInt(name.substring(0, name.indexOf('.'))), f.getAbsolutePath());
            } catch (RuntimeException ignored) {
                // not a command file
            }
        }
        return map;
    }

    public void initVoiceMatchModule(String token) {
        vmInited = !TextUtils.isEmpty(token);
        final int code = vmInited ? 0 : VM_NO_TOKEN;
        post(() -> callback.onVMInitFinish(code));
    }

    private boolean vmReady(boolean register) {
        if (vmInited) return true;
        post(() -> {
            if (register) callback.onVMRegisterFinish(VM_NOT_INITED);
            else callback.onVMRecognizeFinish(VM_NOT_INITED, -1);
        });
        return false;
    }

    /** Records the command spoken for this id until stopRegister. */
    public void startRegister(int id) {
        if (!vmReady(true)) return;
        startRecording(KIND_REGISTER, new File(cmdDir(), id + ".amr"), 0, 0, 0);
    }

    public void stopRegister() {
        if (stopRecording(KIND_REGISTER) != null) post(() -> callback.onVMRegisterFinish(0));
    }

    /** Records until stopRecognize, then looks the recording up among the registered commands. */
    public void startRecognize() {
        if (!vmReady(false)) return;
        startRecording(KIND_RECOGNIZE, new File(ctx.getCacheDir(), "ngvoice_recognize.amr"), 0, 0, 0);
    }

    public void stopRecognize() {
        Recording r = stopRecording(KIND_RECOGNIZE);
        if (r == null) return;
        // Recordings hold silence (no microphone): what tells them apart is their length.
        long length = durationOf(r.file);
        r.file.delete();
        int match = -1;
        long best = VM_TOLERANCE_MS;
        for (Map.Entry<Integer, String> cmd : getCacheCmdFiles().entrySet()) {
            long diff = Math.abs(durationOf(new File(cmd.getValue())) - length);
            if (diff <= best) {
                best = diff;
                match = cmd.getKey();
            }
        }
        final int id = match;
        post(() -> callback.onVMRecognizeFinish(id < 0 ? VM_NO_MATCH : 0, id));
    }

    public void delete(int id) {
        String path = getCacheCmdFiles().get(id);
        if (path != null) new File(path).delete();
    }

    /** Releases the decoder; initVoiceMatchModule starts it again. */
    public void stopDecoder() {
        vmInited = false;
        if (recording != null && recording.kind != KIND_VOICE) {
            recording.file.delete();
            recording = null;
        }
    }

    /** The decoder's options as the game sent them. */
    public void setOption(String option) {
        vmOption = option;
        L.d(TAG, "setOption " + vmOption);
    }
    // endregion
}
