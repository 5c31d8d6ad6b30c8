/*
 * Static helpers read package metadata (signing-certificate digests, version code and name, APK
 * paths) and manage small JSON info files in the app's private "uf" directory. The signature path
 * goes from getPackageSignatures through getSignatureDigests to getSignatureDigest, and
 * checkSignatures compares its hex digests against an expected list. The info-file path is
 * writeUnifixInfo → readFileText → createFile → writeFile. It reads the current JSON, merges one
 * key and rewrites the whole file. Most failures are logged and turned into a default return value
 * (null, "", 0 or false) rather than thrown.
 */
package com.netease.ntunisdk.unifix.shell;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UniFixInternals {

    public static final String TAG = "ShareUniFixInternals";

    /**
     * Names of the info files kept in the directory returned by getUniFixDir; the two has*Info
     * checks only test whether a file exists, and writeApplicationInfo merges keys into the
     * application file.
     */
    static final String UNIFIX_CONFIG_APK_INFO = "unifixApkConfig.info";
    static final String UNIFIX_OTHER_INFO = "unifixOther.info";
    static final String UNIFIX_APPLICATION_INFO = "unifixApplication.info";


    public static String getPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        } else {
            return "";
        }
    }


    /**
     * Empty or null input gives the fixed "FFFFFFFF"; otherwise the result is lowercase unpadded
     * hex of String.hashCode, e.g. "a" (hash 97) gives "61", and a negative hash such as -1 gives
     * "ffffffff".
     */
    public static String getHashCodeHex(String str) {
        if(TextUtils.isEmpty(str)) {
            return "FFFFFFFF";
        }
        return Integer.toHexString(str.hashCode());
    }


    /**
     * Returns null when the package is not found or no signing data is present, otherwise one hex
     * digest per non-null certificate in encHash (a MessageDigest algorithm name).
     */
    public static List<String> getPackageSignatures(PackageManager pm, String packageName, String encHash) {
        List<String> signatureDigests = null;

        try {
            // From Android P, SigningInfo is used: with multiple signers all current signers are
            // hashed, with a single signer the rotation history is hashed, so one entry per past
            // and current certificate.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if(pInfo != null && pInfo.signingInfo != null) {
                    if(pInfo.signingInfo.hasMultipleSigners()) {
                        signatureDigests = getSignatureDigests(pInfo.signingInfo.getApkContentsSigners(), encHash);
                    } else {
                        signatureDigests = getSignatureDigests(pInfo.signingInfo.getSigningCertificateHistory(), encHash);
                    }
                }

            } else {

                // Before Android P the legacy signatures array is used, and only when it has a
                // non-null first entry.
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (pInfo != null) {
                    if (pInfo.signatures != null && pInfo.signatures.length != 0 && pInfo.signatures[0] != null ) {
                        signatureDigests = getSignatureDigests(pInfo.signatures, encHash);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // No package found for package name, so there are no signatures...
        }
        return signatureDigests;
    }

    /**
     * Null entries are skipped, so the list may be shorter than the input array.
     */
    private static List<String> getSignatureDigests(Signature[] signatures, String encHash) {
        List<String> digests = new ArrayList<>();
        for (Signature signature : signatures){
            if(signature != null) {
                digests.add(getSignatureDigest(signature, encHash));
            }
        }
        return digests;
    }

    private static String getSignatureDigest(Signature sign, String encHash) {
        byte[] signature = sign.toByteArray();
        // "error!" is returned as the digest when the algorithm name is unknown, and it will not
        // equal a real hex digest.
        String toRet = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(encHash);
            if(md != null) {
                byte[] digest = md.digest(signature);
                StringBuilder hexHash = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing 0x100 forces three hex digits so substring(1,3) keeps two with a
                    // leading zero, e.g. byte 0x0A → 0x10A → "10a" → "0a".
                    hexHash.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                toRet = hexHash.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return toRet;
    }


    /**
     * Returns 0 for a null context or an unknown package.
     */
    public static int getVersionCode(Context context) {
        int appVersionCode = 0;

        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The long code is narrowed to int, so any bits above the low 32 are dropped.
                    appVersionCode = (int) (pi.getLongVersionCode());
                } else {
                    appVersionCode = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appVersionCode;
    }


    public static String getVersionName(Context context) {
        // Stays "" on a null context or lookup failure, but becomes whatever versionName holds
        // once the lookup succeeds.
        String appVersionName = "";

        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
                appVersionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionName;
    }





    /**
     * The default is returned when the key is missing, content is not a JSON object, or the value
     * is not a String; only the type mismatch is logged.
     */
    public static String getStringAttribute(String attributeName, String content, String defaultValue) {
        Object object = UniFixInternals.getAttributeValue(attributeName,content);
        if(object != null) {
            if(object instanceof String){
                defaultValue =  (String)object;
            }else{
                Log.w(TAG,"object type fail");
            }
        }
        return defaultValue;
    }

    /**
     * Only an Integer value is accepted; a quoted "5", a decimal or any other type falls back to
     * defaultValue.
     */
    public static int getIntAttribute(String attributeName, String content, int defaultValue) {
        Object object = UniFixInternals.getAttributeValue(attributeName,content);
        if(object != null) {
            if(object instanceof Integer){
                defaultValue =  (int)object;
            }else{
                Log.w(TAG,"object type fail");
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for unparsable content or a missing key; an explicit JSON null comes back as
     * JSONObject.NULL, which the typed getters treat as a type mismatch.
     */
    public static Object getAttributeValue(String attributeName, String content) {
        Log.i(TAG, "getAttributeValue attribute = " + attributeName + " | infoStr = " + content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.has(attributeName)) {
                return jsonObject.get(attributeName);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getAttributeValue JSONException : " + e.getMessage());
        }
        return null;
    }


    /**
     * When isLocked is true, isAppended is ignored and the file is truncated and overwritten; when
     * false, isAppended chooses append or overwrite.
     */
    public static void writeFile(File file, String text, boolean isAppended, boolean isLocked) {
        Log.i(TAG, "writeFile content : " + text);
        FileWriter fileWriter = null;
        try {
            if(!isLocked) {
                fileWriter = new FileWriter(file, isAppended);
            }else{
                fileWriter = new FileWriter(file);
            }
            fileWriter.write(text);
        } catch (IOException e) {
            Log.i(TAG, "writeFile IOException : " + e.toString());
        } finally {
            if(fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Creates missing parent directories and the file before writing; an IOException from
     * createNewFile is logged and the write is skipped.
     */
    public static void createFile(String dirPath, String fileName, String content, boolean isAppended, boolean isLocked) {
        Log.i(TAG, "createFile");
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dirPath, fileName);
            if(!file.exists()) {
                file.createNewFile();
            }

            writeFile(file, content, isAppended, isLocked);
        } catch (IOException e) {
            Log.e(TAG, "createFile IOException : " + e.getMessage());
        }
    }

    /**
     * An empty or null packageName means the calling app's own APK path; for another package the
     * path comes from its ApplicationInfo, or null if not installed.
     */
    public static String getSourceApkPath(Context context, String packageName) {
        String sourceApk = null;
        Log.d(TAG, "getSourceApkPath");

        if(TextUtils.isEmpty(packageName)) {
            sourceApk = context.getPackageResourcePath();
        } else {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                sourceApk = applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        return sourceApk;
    }


    /**
     * True only when dir holds a file named apkFileName, requestDexCount is exactly 1, and the
     * count of "lib*.so" files across every lib/<abi>/ subdirectory equals requestSoCount. For
     * example, libfoo.so under both arm64-v8a and armeabi-v7a counts as 2.
     */
    public static boolean isExistUniFixApkDir(String dir, String apkFileName, int requestDexCount, int requestSoCount) {
        Log.i(TAG, "isExistUniFixApkDir dir | apkName | dexSum | libSum : " + dir + " | " + apkFileName + " | " + requestDexCount + " | " + requestSoCount);

        boolean exist = false;
        boolean isApk = false;
        int lib= 0;

        File fileDir = new File(dir);
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                // Only files one level below each ABI directory are counted; deeper nesting and
                // non-"lib"-prefixed .so files are ignored.
                if((file.getName()).equals("lib") && file.isDirectory()){
                    File[] abiDirs = file.listFiles();
                    for(File abiDir : abiDirs){
                        if(abiDir.isDirectory()){
                            File[] libFiles = abiDir.listFiles();
                            for(File libFile : libFiles){
                                if(libFile.isFile() && libFile.getName().endsWith(".so") && libFile.getName().startsWith("lib")){
                                    lib ++;
                                }
                            }
                        }
                    }

                }else if((file.getName()).equals(apkFileName) && file.isFile()){
                    isApk = true;
                }
            }
        }
        Log.i(TAG, "isExistUniFixApkDir lib | dex = " + lib + " | 1");
        // The dex count is not read from disk; it is taken as 1 when the APK file is present.
        if(isApk && 1==requestDexCount && lib==requestSoCount){
            exist = true;
            Log.i(TAG, "isExistUniFixApkDir true");
        }

        return exist;
    }



    /**
     * Passes isCreate=true, so a missing application info file is created holding just this key.
     */
    static void writeApplicationInfo(String dirPath, String key, Object value) {
        writeUnifixInfo(dirPath, UNIFIX_APPLICATION_INFO, key, value, true);
    }


    /**
     * Does nothing if any argument, including value's string form, is empty. With isCreate=false a
     * missing file is left absent.
     */
    private static void writeUnifixInfo(String dirPath, String jsonName, String key, Object value, boolean isCreate) {
        if(hasEmptyString(dirPath, jsonName, key, value.toString())) {
            Log.e(TAG, "writeUnifixInfo: file directory is null");
            return ;
        }

        try {
            File file = new File(dirPath, jsonName);
            JSONObject jsonObject;
            String result = null;
            if(!file.exists()) {
                Log.e(TAG, "writeUnifixInfo: info file is not exist");
                if(!isCreate) {
                    return ;
                }
                jsonObject = new JSONObject();
                jsonObject.putOpt(key, value);
                result = jsonObject.toString();
            } else{
                // The file is read and reparsed so other keys survive. Content that is not a JSON
                // object throws JSONException, which is logged and leaves the file unchanged.
                String content = readFileText(dirPath + File.separator + jsonName);
                jsonObject = new JSONObject(content);
                // putOpt replaces an existing entry for the same key.
                jsonObject.putOpt(key, value);
                result = jsonObject.toString();
            }
            // isLocked=true makes writeFile overwrite, so the file always holds exactly the merged
            // JSON, never an appended copy.
            createFile(dirPath, jsonName, result, true, true);

        } catch (JSONException e) {
            Log.e(TAG, "writeUnifixInfo JSONException : " + e.getMessage());
        }
    }


    /**
     * Lines are joined with their terminators dropped, so "a\nb" reads as "ab". Any failure is
     * logged and returns what was read so far, "" if nothing was.
     */
    public static String readFileText(String filePath) {
        Log.i(TAG, "readFileText filePath = " + filePath);
        BufferedReader bufferedReader = null;
        String string = "";
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            String lineTxt;
            while ((lineTxt = bufferedReader.readLine()) != null) {
                string += lineTxt;
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readFileText FileNotFoundException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "readFileText UnsupportedEncodingException : " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "readFileText IOException : " + e.getMessage());
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.i(TAG, "readFileText IOException : " + e.getMessage());
                }
            }
        }

        return string;
    }


    /**
     * Returns null when the file does not exist, so callers can use it as an existence test.
     */
    public static File getFileInUniFixDir(Context context, String fileName) {
        File f = new File(getUniFixDir(context), fileName);
        if (!f.exists()) {
            f = null;
        }
        return f;
    }


    public static String getDefaultSourceApkPath(Context context) {
        Log.d(TAG, "getDefaultSourceApkPath");
        return getSourceApkPath(context, null);
    }


    /**
     * Returns "" if either argument is empty; otherwise the file name is getHashCodeHex of the
     * source path, e.g. dir "/d" and source "a" give "/d/61".
     */
    public static String buildHashedFilePath(String dirPath, String sourceFilePath) {
        if(hasEmptyString(dirPath, sourceFilePath)) {
            return "";
        }
        return dirPath + File.separator + getHashCodeHex(sourceFilePath);
    }

    public static boolean hasApkConfigInfo(Context context) {

        Log.i(TAG, "hasApkConfigInfo");
        File apkConfigInfoFile = UniFixInternals.getFileInUniFixDir(context, UNIFIX_CONFIG_APK_INFO);

        return apkConfigInfoFile != null;
    }


    public static boolean hasOtherInfo(Context context) {

        Log.i(TAG, "hasOtherInfo");
        File otherInfoFile = UniFixInternals.getFileInUniFixDir(context, UNIFIX_OTHER_INFO);

        return otherInfoFile != null;
    }


    /**
     * Context.getDir creates the "uf" private directory if needed; a null context yields "".
     */
    public static final String getUniFixDir(Context context) {
        String dir = "";
        if(context != null) {
            dir = context.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
        }
        Log.i(TAG, "getDir dir = " + dir);
        return dir;
    }


    /**
     * Passes only if the app has at least one signature digest and every digest appears in
     * hashlist; extra entries in hashlist are allowed.
     */
    public static boolean checkSignatures(Context context, List<String> hashlist, String hashType) {
        List<String> sign = getPackageSignatures(context.getPackageManager(), context.getPackageName(), hashType);
        // 任何一个签名无法匹配或者签名列表为空，均校验不通过
        if(sign == null || sign.size() <= 0) {
            return false;
        }
        for(String t : sign){
            if(!hashlist.contains(t)){
                return false;
            }
        }
        // After the first loop every digest is known to be in hashlist, so this returns true on
        // its first element.
        for(String t : sign){
            if(hashlist.contains(t)){
                return true;
            }
        }
        return false;
    }


    /**
     * Only a JSON object counts as valid; a top-level array or an empty string fails.
     */
    public static final boolean isJsonValid(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True at the first null or empty element; an empty argument list gives false.
     */
    public static boolean hasEmptyString(String... array) {
        boolean hasEmptyString = false;
        for(String str : array) {
            if(TextUtils.isEmpty(str)) {
                hasEmptyString = true;
                break;
            }
        }
        return hasEmptyString;
    }
}
