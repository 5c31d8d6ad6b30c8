/*
 * Prepares a per-app-version private directory, refreshes encrypted config and dex parts from the
 * APK assets when needed, loads the native security library and optional helpers, then gathers the
 * results into a BootConfig. All of this runs inside the constructor in a fixed order:
 * copyConfigData fills the version directory before any library loads, and version and guard names
 * come from assets afterwards. Extraction is skipped when CRCs and system build values stored in
 * PrefsStore still match. The only shared state is the context, arch and directory fields set at
 * the start of the constructor and read by the helpers.
 */
package com.netease.android.protect;

import util.DeviceInfo;
import util.FileUtils;
import util.Logger;
import util.NativeLoader;
import util.PrefsStore;
import util.ReflectUtils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.netease.ntunisdk.unifix.shell.UnifixPatchLoader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class NativeBootstrap {

    private Context context;

    private String arch;
    private String extraConfig;
    private String unzipDir;
    private String optDir;
    private BootConfig config;


    /**
     * Throws IOException when the encrypted package at encryptVersionPath cannot be opened or a
     * needed asset copy fails, so a caller gets no half-built instance.
     */
    public NativeBootstrap(Context appContext, Application app, String encryptVersionPath) throws IOException {
        context = appContext;
        String ntpDir = context.getDir("ntp0", Context.MODE_PRIVATE).getAbsolutePath();
        // If package info cannot be read the tag is null and String.format turns the directory
        // into ".../ntp0/null".
        String versionTag = getVersionTag(appContext);
        String versionDir = String.format("%s/%s", ntpDir, versionTag);

        arch = DeviceInfo.getArch(appContext);
        extraConfig = "";
        unzipDir = String.format("%s/.unzip/", versionDir);
        // Below Android O compiled output goes to a sibling ".opt" directory; from O on it moves
        // under ".unzip/oat/<arch>", so deleting the unzip directory also clears it.
        optDir = String.format("%s/.opt", versionDir);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.O) {
            optDir = String.format("%s/.unzip/oat/%s", versionDir, arch);
        }

        // Must run before the asset reads below and after unzipDir and optDir are set, because
        // copyConfigData deletes and recreates those directories through the fields.
        loadNativeLibs(encryptVersionPath, versionDir, unzipDir, app, apiLevel);

        String version = "0.0.0";
        boolean isOversea = false;
        // The version asset holds one JSON line; any parse or read failure, even after "version"
        // was read, resets version to "0.0.0" while isOversea keeps whatever value it had already
        // reached.
        try {
            String versionFileContent = readVersionFile();
            JSONObject versionObj = new JSONObject(versionFileContent);
            version = versionObj.getString("version");
            isOversea = versionObj.getBoolean("isOversea");
        } catch (Exception e) {
            version = "0.0.0";
        }

        String guardName = "g0_error";
        try {
            // A missing or unreadable guard asset falls back to the "g0_error" marker instead of
            // failing construction.
            guardName = readGuardName();
        } catch (IOException e) {
            guardName = "g0_error";
        }

        boolean multiDex = hasSplitApk(context);

        // The third argument, the main-process flag, lands in the field named compressed; mode 1,
        // timeout 5000 and limit -1 are fixed here.
        this.config = new BootConfig(
                guardName,
                version,
                DeviceInfo.isMainProcess(appContext),
                versionDir,
                unzipDir,
                optDir,
                extraConfig,
                arch,
                1,
                5000,
                -1,
                multiDex,
                isOversea
        );
    }

    /**
     * Assembles four bytes least significant first, for example {0x10, 0x01, 0, 0} gives 0x110 =
     * 272; the array must hold at least four bytes.
     */
    public static int readIntLE(byte[] bytes) {
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    }

    /**
     * Joins versionName and versionCode, for example "2.1.0" and 35 give "2.1.0_35", so each app
     * update gets a fresh directory.
     */
    private String getVersionTag(Context ctx) {
        String version;
        int versionCode;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("get Version error!!!");
            return null;
        }
        return version + "_" + versionCode;
    }

    /**
     * Copies an asset library out of the APK into libDirPath, keyed in PrefsStore by fileName to
     * the entry's CRC so an unchanged library that is already on disk is reused; returns the path,
     * or null when the asset is missing or any IOException occurs.
     */
    private String extractSo(String libDirPath, String abi, String fileName) {
        File file = new File(libDirPath, fileName);
        ZipFile zipFile = null;

        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            String assetPath = "assets/" + fileName;
            zipFile = new ZipFile(sourceDir);
            ZipEntry entry = zipFile.getEntry(assetPath);
            // null means the APK has no such asset; the packaged library is then loaded by name.
            if (entry == null) {
                return null;
            } else {
                long crc1 = PrefsStore.getLong(context, fileName);
                long crcEntry = entry.getCrc();
                // Both checks are needed: a matching stored CRC alone would return a path to a
                // file that was deleted.
                if (crc1 == crcEntry && file.exists()) {
                    Logger.info("crc so crc1=0x%08x crcEntry=0x%08x", crc1, crcEntry);
                    return file.toString();
                } else {
                    Logger.info("crc so not equal crc1=0x%08x crcEntry=0x%08x", crc1, crcEntry);
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = this.context.getAssets().open(fileName);
                    this.copyStream(is, fos);
                    fos.close();
                    is.close();
                    // The CRC is saved only after a full copy, so an interrupted copy is redone
                    // next launch.
                    PrefsStore.putLong(context, fileName, crcEntry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }

        Logger.info("after extract so");
        return file.toString();
    }


    /**
     * Returns an empty map unless the host ABI list mentions x86 and the installed native
     * directory is neither x86 nor x86_64; then it maps "unisec" to the extracted library path,
     * which may be null if extraction failed.
     */
    private Map<String, String> collectNativeLibs(String libDirPath) {
        Map<String, String> soMap = new HashMap<String, String>();
        String hostABIs = DeviceInfo.getCpuAbi();
        boolean isX86 = hostABIs.contains("x86");
        if (isX86) {
            boolean needExtractSo = !isNativeDirFor(context, "x86") && !isNativeDirFor(context, "x86_64");

            if (needExtractSo) {
                String bitness = DeviceInfo.getProcessBitness(context);
                boolean is64bit = bitness.equals("64");
                // Process bitness, not the device ABI list, picks the file, so a 32-bit process on
                // a 64-bit x86 device gets libunisec_x86.so.
                String fileName = is64bit ? "libunisec_x86_64.so" : "libunisec_x86.so";
                String unisecSo = extractSo(libDirPath, "x86", fileName);
                soMap.put("unisec", unisecSo);
                Logger.info("running on x86 platform, loading %s", soMap.get("unisec"));
            }
        }

        return soMap;
    }

    /**
     * Streams through a 1 MiB buffer until read returns -1; closing the buffered wrapper also
     * flushes and closes out.
     */
    private void copyStream(InputStream in, FileOutputStream out) throws IOException {
        Logger.info("begin copyStream");
        byte[] buffer = new byte[1048576];
        BufferedOutputStream bos = new BufferedOutputStream(out);

        while (true) {
            int count = in.read(buffer);
            if (count == -1) {
                bos.flush();
                bos.close();
                Logger.info("end copyStream");
                return;
            }
            bos.write(buffer, 0, count);
        }
    }


    private void loadNativeLibs(String encryptVersionPath, String versionDir, String unzipDir, Application app, int apiLevel) throws IOException {
        copyConfigData(
                encryptVersionPath,
                String.format("%s/.ntp.dex", versionDir),
                versionDir,
                unzipDir,
                String.format("%s/.ntp2.dex", versionDir)
        );
        // Extracted x86 libraries are written into the version directory itself, not the unzip
        // directory.
        Map<String, String> libs = collectNativeLibs(versionDir);
        String unisecSo = libs.get("unisec");
        // A null path covers both "not needed" and "extraction failed"; either way the library
        // bundled under the name "unisec" is loaded.
        if (unisecSo == null) {
            NativeLoader.loadLibrary("unisec");
        } else {
            Logger.info("run on x86 platform, load x86 so!");
            System.load(unisecSo);
        }


        // Catching Throwable lets an UnsatisfiedLinkError for this optional library pass without
        // stopping startup.
        try {
            Logger.info("load libandroidmainruns.so start!!");
            System.loadLibrary("androidmainruns");
        } catch (Throwable e) {
            Logger.info("androidmainruns not found!!");
        }

        // The patch loader is used only on API 21 and above.
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            UnifixPatchLoader patchLoader = UnifixPatchLoader.getInstance();
            boolean usesUnifix = patchLoader.load(app);
            if (usesUnifix) {
                Logger.info("Using unfix patch, apkpath:%s", patchLoader.getLoadedApkPath(app));
            }
        }

        // Runs after all libraries are loaded, so the ABI list change affects only later lookups.
        fixSupportedAbis();
    }



    /**
     * Maps an ABI name to the directory name Android uses under lib, for example "armeabi-v7a" to
     * "arm", and compares it with the last segment of nativeLibraryDir; an unrecognised ABI maps
     * to an empty string, which matches only a path ending in "/".
     */
    private boolean isNativeDirFor(Context context, String abi) {
        String libDir = "";
        if (!abi.equals("armeabi") && !abi.equals("armeabi-v7a")) {
            if (abi.equals("arm64-v8a")) {
                libDir = "arm64";
            } else if (abi.equals("x86")) {
                libDir = "x86";
            } else if (abi.equals("x86_64")) {
                libDir = "x86_64";
            }
        } else {
            libDir = "arm";
        }

        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        Logger.info("** find native path :%s", nativeLibraryDir);
        String[] levels = nativeLibraryDir.split("/");
        return levels[levels.length - 1].equals(libDir);
    }

    private String readVersionFile() throws IOException {
        AssetManager manager = context.getAssets();
        InputStream is = manager.open("__version");
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String versionValue = bufferedReader.readLine();
        is.close();
        inputStreamReader.close();
        bufferedReader.close();
        return versionValue;
    }

    /**
     * True when the base APK's directory holds more than one file, read as split APKs being
     * installed; always false below API 21.
     */
    private boolean hasSplitApk(Context ctx) {
        boolean hasSplit = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String apkDir = (new File(ctx.getApplicationInfo().sourceDir)).getParent();
            File[] apkFiles = FileUtils.listFiles(apkDir);
            hasSplit = apkFiles.length > 1;
        }
        return hasSplit;
    }

    /**
     * Only the first line is returned, with no trimming; a missing asset throws IOException to the
     * caller.
     */
    private String readGuardName() throws IOException {
        AssetManager manager = context.getAssets();
        InputStream is = manager.open("unisec_guard");
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String guardName = bufferedReader.readLine();
        is.close();
        inputStreamReader.close();
        bufferedReader.close();
        return guardName;
    }

    /**
     * Removes the first (64-bit) ABI from Build.SUPPORTED_ABIS when the app
     * runs as a 32-bit process and its native library dir is not for that ABI.
     */
    private void fixSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
            // Example: {"arm64-v8a", "armeabi-v7a", "armeabi"} with arch "arm" and
            // nativeLibraryDir ending in "arm" yields {"armeabi-v7a", "armeabi"} written back
            // through reflection.
            String firstAbi = SUPPORTED_ABIS[0];
            boolean is64bitAbi = firstAbi.contains("64");
            boolean notCurrent64bit = !arch.contains("64");
            boolean canRemoveFirstUnsupported = is64bitAbi && notCurrent64bit && !isNativeDirFor(context, firstAbi);
            if (canRemoveFirstUnsupported) {
                String[] newArr = new String[SUPPORTED_ABIS.length - 1];
                int index = 0;

                for (String abi : SUPPORTED_ABIS) {
                    if (!abi.equals(firstAbi)) {
                        newArr[index] = abi;
                        index++;
                    }
                }
                ReflectUtils.setStaticField(Build.class.getName(), "SUPPORTED_ABIS", newArr);
            }
        }
    }


    /**
     * Returns the instance built in the constructor; it is never null once construction succeeded.
     */
    public BootConfig getConfig() {
        return config;
    }

    /**
     * The CRC comes from the entry inside the package at encryptVersionPath, while the bytes are
     * copied from this app's own assets of the same name.
     */
    protected void copyConfigData(String encryptVersionPath, String decryptVersionOutPath, String versionDir, String unzipDir, String encryptConfigOutPath) throws IOException {
        ZipFile zipFile = new ZipFile(encryptVersionPath);
        String configEntryPath = "assets/_ntcfg_.data";
        ZipEntry configEntry = zipFile.getEntry(configEntryPath);
        zipFile.close();

        // With no config entry nothing is extracted and only the version directory is made sure to
        // exist; the final file and directory creation below is skipped too.
        if (configEntry == null) {
            new File(versionDir).mkdirs();
            return;
        }

        long crc1 = PrefsStore.getLong(context, "_ntcfg_crc");
        long crcEntry = configEntry.getCrc();
        long sdkIntOld = PrefsStore.getLong(context, "sdk_int");
        long sdkIntNow = (long) Build.VERSION.SDK_INT;
        String incrementalOld = PrefsStore.getString(context, "incremental");
        String incrementalNow = Build.VERSION.INCREMENTAL;
        String systemV = Build.VERSION.RELEASE;

        boolean isNewVersionDir = false;
        File tmpfile = new File(versionDir);
        if (!tmpfile.exists()) {
            tmpfile.mkdirs();
            isNewVersionDir = true;
        }

        String logFormat = "crc1=%s,crc2=%s, isSSchange=%b, sdkIntOld=%d,sdkIntNow=%d,incrementalOld=%s,incrementalNow=%s systemV=%s";
        Object[] logArgs = new Object[]{Long.toHexString(crc1), Long.toHexString(crcEntry), isNewVersionDir, sdkIntOld, sdkIntNow, incrementalOld, incrementalNow, systemV};
        Logger.info(logFormat, logArgs);
        // Re-extraction happens when the config CRC, SDK level or build incremental changed, or
        // the version directory was just created, and only in the main process so that other
        // processes never rewrite files under it.
        if ((crc1 != crcEntry || sdkIntNow != sdkIntOld || isNewVersionDir || !incrementalNow.equals(incrementalOld)) && DeviceInfo.isMainProcess(context)) {
            Logger.info("found crc different, recopy data");
            AssetManager assets = this.context.getAssets();
            String configEntryName = "_ntcfg_.data";
            InputStream configInputStream = assets.open(configEntryName);
            // The whole config asset is copied unchanged to ".ntp.dex" in the version directory.
            FileOutputStream configOutputStream = new FileOutputStream(decryptVersionOutPath);
            this.copyStream(configInputStream, configOutputStream);
            configOutputStream.close();
            configInputStream.close();

            // the first four bytes hold the number of dex parts (little-endian)
            configInputStream = assets.open(configEntryName);
            byte[] countBuffer = new byte[4];
            int countRead = configInputStream.read(countBuffer);
            configInputStream.close();
            // On a short read the stored CRC and build values stay old, so the next launch
            // retries; the flag file and directories at the end are also not created.
            if (countRead != 4) {
                Logger.error("get count error!");
                return;
            }

            int count = readIntLE(countBuffer);

            // Old dex parts and their compiled output are removed so that parts from an earlier
            // extraction cannot remain alongside the new ones.
            FileUtils.deleteRecursively(new File(this.unzipDir));
            FileUtils.deleteRecursively(new File(optDir));
            File subfile = new File(unzipDir);
            subfile.mkdirs();

            // Part names follow the multidex pattern: i = 1 reads "_ntcfgss.dat" into
            // "classes.dex", i = 2 reads "_ntcfgss2.dat" into "classes2.dex"; a missing part asset
            // throws and aborts the constructor before the preferences are updated.
            for (int i = 1; i <= count; ++i) {
                String curFileName = "_ntcfgss";
                String suffix = ".dat";
                String baseName = curFileName;
                if (i > 1) {
                    baseName = curFileName + i;
                }
                curFileName = baseName + suffix;
                InputStream curInputStream = assets.open(curFileName);
                String curOutPath = unzipDir + "/";
                curOutPath = curOutPath + curFileName.replace("_ntcfgss", "classes").replace(".dat", ".dex");
                FileOutputStream curOutputStream = new FileOutputStream(curOutPath);
                this.copyStream(curInputStream, curOutputStream);
                curOutputStream.close();
                curInputStream.close();
                try {
                    // Each dex part is made read-only through a shell chmod; a failing chmod is
                    // only printed and extraction continues.
                    String command = "chmod 444 " + curOutPath;
                    Process process = Runtime.getRuntime().exec(command);
                    process.waitFor();
                    String msg;
                    if (process.exitValue() == 0) {
                        msg = "File is set to read-only.";
                        System.out.println(msg);
                    } else {
                        msg = "Failed to set file to read-only.";
                        System.out.println(msg);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // These values are stored only after every part was written, which is what lets the
            // check above skip extraction on the next launch.
            PrefsStore.putLong(context, "_ntcfg_crc", crcEntry);
            PrefsStore.putLong(context, "sdk_int", sdkIntNow);
            PrefsStore.putString(context, "incremental", incrementalNow);
        }

        // ".ntp2.dex" is created as an empty file when absent, on every run that reaches this
        // point.
        File flatfile = new File(encryptConfigOutPath);
        if (!flatfile.exists()) {
            flatfile.createNewFile();
        }

        // Recreated unconditionally because other processes skip extraction and may reach this
        // point before the directories exist.
        new File(this.unzipDir).mkdirs();
        new File(optDir).mkdirs();
    }


    /**
     * Inner class, so every instance keeps a reference to its NativeBootstrap; fields are
     * package-private and are set once by the constructor with no setters.
     */
    public class BootConfig {
        String guardName;
        String version;
        String baseDir;
        String unzipDirPath;
        String optDirPath;
        String extra;
        String arch;
        int mode;
        int timeoutMs;
        int limit;
        boolean multiDex;
        boolean oversea;

        boolean compressed;

        BootConfig(String guardName, String version, boolean compressed, String baseDir, String unzipDirPath, String optDirPath, String extra, String arch, int mode, int timeoutMs, int limit, boolean multiDex, boolean oversea) {
            this.guardName = guardName;
            this.version = version;
            this.compressed = compressed;
            this.baseDir = baseDir;
            this.unzipDirPath = unzipDirPath;
            this.optDirPath = optDirPath;
            this.extra = extra;
            this.arch = arch;
            this.mode = mode;
            this.timeoutMs = timeoutMs;
            this.limit = limit;
            this.multiDex = multiDex;
            this.oversea = oversea;
        }
    }

}
