/*
 * Decides whether a previously installed patched APK can be used, and gives its path when it can.
 * A caller gets the shared instance, then calls load or getLoadedApkPath; both run tryLoad, which
 * rejects Android versions below Lollipop and hands off to tryLoadPatchFilesInternal. That method
 * reads two JSON info files from the unifix directory and runs a fixed chain of checks against
 * them and the running app. It then loads patch resources through UniHotFixResourceLoader and
 * checks that native libraries exist for a supported ABI. Any failed check returns false at once,
 * and identity mismatches also record application_match_failed as 1.
 */
package com.netease.ntunisdk.unifix.shell;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The type Uni fix patch loader.
 */
public class UnifixPatchLoader {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static UnifixPatchLoader instance;

    /**
     * Path of the patched APK file found by the most recent load attempt; it is set partway
     * through the checks, so getLoadedApkPath exposes it only after a load that returned true.
     */
    private String loadedApkPath = "";

    /**
     * Private so that instances come only from getInstance.
     */
    private UnifixPatchLoader() {

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static UnifixPatchLoader getInstance() {
        // Creates the instance on the first call; later calls return the same object.
        if (instance == null) {
            instance = new UnifixPatchLoader();
        }
        return instance;
    }

    /**
     * Returns true when the directory holds an entry whose name exactly equals any of the given
     * names. Names are tried in array order, so with {"arm64-v8a", "armeabi-v7a"} and a directory
     * holding only armeabi-v7a, the first name finds nothing and the second returns true. A
     * missing directory returns false.
     */
    private static boolean containsAnyFile(String directoryPath, String[] fileNames) {
        Log.i("UnifixToShell", "containsAnyFile");
        File directory = new File(directoryPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (String fileName : fileNames) {
                for (File file : files) {
                    if (file.getName().equals(fileName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean tryLoad(Application application) {
        boolean result;
        Log.i("UnifixToShell", "tryLoad");
        // Start time for the final log, which reports how many milliseconds the attempt took
        // whether it succeeded or not.
        long start = SystemClock.elapsedRealtime();
        result = false;
        // Below Lollipop the patch is never tried and the result stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = tryLoadPatchFilesInternal(application);
        } else {
            Log.e("UnifixToShell", "tryLoad: android version no support " + Build.VERSION.SDK_INT);
        }
        Log.i("UnifixToShell", "tryLoad: " + (SystemClock.elapsedRealtime() - start));
        return result;
    }

    /**
     * Runs the checks in a fixed order and returns true only if every one passes; nothing is
     * retried. Cheap file and flag checks come first, then identity checks against the running
     * app, and only then are resources loaded, so resource loading happens only for a patch that
     * matches this build and signing key.
     */
    private boolean tryLoadPatchFilesInternal(Application application) {
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal");
        boolean result = false;
        String unifixDirectory = UniFixInternals.getUniFixDir(application);
        File unifixDir = new File(unifixDirectory);
        if (!unifixDir.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix dir is not exist");
            return result;
        }
        // Resets the match-failure flag to 0 on each attempt, so a value of 1 reflects only the
        // current attempt's identity checks.
        UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 0);
        String baseApkPath = UniFixInternals.getDefaultSourceApkPath(application);
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal baseApkPath : " + baseApkPath);
        UniFixInternals.writeApplicationInfo(unifixDirectory, "base_apk_path", baseApkPath);
        if (!UniFixInternals.hasApkConfigInfo(application)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");
            return result;
        }
        if (!UniFixInternals.hasOtherInfo(application)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
            return result;
        }
        // Both info files are read and validated as JSON before any attribute is read from them.
        String configContent = UniFixInternals.readFileText(unifixDirectory + File.separator + UniFixInternals.UNIFIX_CONFIG_APK_INFO);
        if (!UniFixInternals.isJsonValid(configContent)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: config content is not json string");
            return result;
        }
        String otherInfoContent = UniFixInternals.readFileText(unifixDirectory + File.separator + UniFixInternals.UNIFIX_OTHER_INFO);
        if (!UniFixInternals.isJsonValid(otherInfoContent)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: other info content is not json string");
            return result;
        }
        // Flags default to 0 when absent, so a missing allow_unifix or online_status rejects the
        // patch, while a missing is_base_version_code lets it pass.
        if (UniFixInternals.getIntAttribute("is_base_version_code", configContent, 0) == 1) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: is base version code");
            return result;
        }
        if (UniFixInternals.getIntAttribute("allow_unifix", configContent, 0) == 0) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not allow unifix");
            return result;
        }
        if (UniFixInternals.getIntAttribute("online_status", configContent, 0) == 0) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not online status");
            return result;
        }
        // Only an unifix_status of exactly 1 counts as a successfully applied patch; an absent
        // value becomes 0 and fails.
        if (UniFixInternals.getIntAttribute("unifix_status", otherInfoContent, 0) != 1) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix status is not patch success");
            return result;
        }
        String newApkName = UniFixInternals.getStringAttribute("new_apk_name", configContent, "");
        if (TextUtils.isEmpty(newApkName)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: newApkName is null");
            return result;
        }
        String newApkMd5 = UniFixInternals.getStringAttribute("new_apk_md5", configContent, "");
        if (TextUtils.isEmpty(newApkMd5)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk md5 is null");
            return result;
        }
        // The patch APK lives in a directory derived from the unifix directory and the new APK's
        // MD5.
        String directoryApk = UniFixInternals.buildHashedFilePath(unifixDirectory, newApkMd5);
        File subApkFileDir = new File(directoryApk);
        if (!subApkFileDir.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: apk dir is not exist");
            return result;
        }
        // Defaults to -1 when the other-info file lacks split_apk_lib_sum; the value is passed
        // unchanged to the directory check.
        int splitApkLibSum = UniFixInternals.getIntAttribute("split_apk_lib_sum", otherInfoContent, -1);
        if (!UniFixInternals.isExistUniFixApkDir(directoryApk, newApkName, 1, splitApkLibSum)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk dir is not exist");
            return result;
        }
        String directoryResources = directoryApk + File.separator + newApkName;
        // Recorded before the identity checks; if a later check fails the method returns false,
        // and getLoadedApkPath then returns an empty string instead of this value.
        loadedApkPath = directoryResources;
        // The following checks compare the patch's recorded base version code, version name,
        // package name and signatures with the running app, and each mismatch sets
        // application_match_failed to 1. An absent old_apk_version_code defaults to -1.
        int oldVersionCode = UniFixInternals.getIntAttribute("old_apk_version_code",configContent,-1);
        int currentVersionCode = UniFixInternals.getVersionCode(application);
        if (oldVersionCode != currentVersionCode) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version code is different");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        String oldVersionName = UniFixInternals.getStringAttribute("old_apk_version_name", configContent, "");
        if (TextUtils.isEmpty(oldVersionName) || !oldVersionName.equals(UniFixInternals.getVersionName(application))) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version name is different");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        String bundleIdentifier = UniFixInternals.getStringAttribute("bundle_identifier", configContent, "");
        if (TextUtils.isEmpty(bundleIdentifier) || !bundleIdentifier.equals(UniFixInternals.getPackageName(application))) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: package name is different");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        String md5Sign = UniFixInternals.getStringAttribute("sign_md5", configContent, "");
        if (TextUtils.isEmpty(md5Sign)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is null");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        // Each configured digest is wrapped in a one-element list because checkSignatures takes a
        // list plus the digest algorithm name.
        List<String> md5Signs = new ArrayList<>();
        md5Signs.add(md5Sign);
        if (!UniFixInternals.checkSignatures(application, md5Signs, "MD5")) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is not match");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        String shaSign = UniFixInternals.getStringAttribute("sign_sha1", configContent, "");
        if (TextUtils.isEmpty(shaSign)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is null");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        List<String> shaSigns = new ArrayList<>();
        shaSigns.add(shaSign);
        if (!UniFixInternals.checkSignatures(application, shaSigns, "SHA1")) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is not match");
            UniFixInternals.writeApplicationInfo(unifixDirectory, "application_match_failed", 1);
            return result;
        }
        // Resources are loaded only after the patch APK file itself is confirmed present at
        // directoryApk/newApkName.
        File directoryResourcesFile = new File(directoryResources);
        if (!directoryResourcesFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directoryResources is not exist");
            return result;
        }
        // Comes before the native library check, so a failure at the lib step returns false after
        // loadResources has already returned true.
        if (!UniHotFixResourceLoader.loadResources(application, directoryResources)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load resources");
            return result;
        }
        String directorySo = directoryApk + File.separator + "lib";
        File directorySoFile = new File(directorySo);
        if (!directorySoFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directorySo is not exist");
            return result;
        }

        // Passes when lib holds a subdirectory or file named after any ABI the device supports.
        if (!containsAnyFile(directorySo, Build.SUPPORTED_ABIS)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load native library");
            return result;
        }
        return true;
    }

    /**
     * Tries to load the installed patch.
     *
     * @param application the application
     * @return whether the patch can be loaded
     */
    public boolean load(Application application) {
        // Every call repeats the full check chain; the result is not cached.
        return tryLoad(application);
    }

    /**
     * Gets loaded apk path.
     *
     * @param application the application
     * @return the loaded apk path, or an empty string if the patch cannot be loaded
     */
    public String getLoadedApkPath(Application application) {
        // Runs a full load on each call, including resource loading, and returns the path only
        // when that load succeeds.
        boolean loaded = load(application);
        return loaded ? loadedApkPath : "";
    }
}
