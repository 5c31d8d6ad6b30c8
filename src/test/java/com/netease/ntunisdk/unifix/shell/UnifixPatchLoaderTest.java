/*
 * Robolectric tests for UnifixPatchLoader. setUp gives the installed package version 2.1.0 (code
 * 21) and a signing certificate. layOut writes a patch APK into a directory named from its MD5,
 * along with a native library and the config and status files that load reads. load succeeds only
 * when the config's MD5, version, package and signature digests match the installed app. It also
 * writes unifixApplication.info, whose application_match_failed field tells a version mismatch (1)
 * apart from other failures (0).
 */
package com.netease.ntunisdk.unifix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnifixPatchLoaderTest {

    /**
     * Certificate bytes for the fake signing info; their MD5 and SHA1 digests are written into the
     * config so the signature check sees matching values.
     */
    private static final byte[] CERT = {0x30, 0x0a, 0x01, 0x7f, 0x55};

    private Application app;
    private String ufDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionName = "2.1.0";
        pi.versionCode = 21;
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(CERT)});
        pi.signingInfo = signingInfo;
        // Patch directory under the app's data, taken from UniFixInternals so the tests write
        // where the loader reads.
        ufDir = UniFixInternals.getUniFixDir(app);
    }

    /**
     * Hex-encodes the digest as two lowercase digits per byte, the form the config stores.
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Lays out a patch set under app_uf as the patch tool leaves it; returns the apk's path. */
    private String layOut(boolean md5Matches, int oldVersionCode) throws Exception {
        // The patch APK is a zip with one asset; its MD5 names the directory it lives in and is
        // the value load checks.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/unifix_patch.txt"));
            zip.write("patched".getBytes("UTF-8"));
        }
        String md5 = hex("MD5", apk.toByteArray());
        String apkDir = UniFixInternals.buildHashedFilePath(ufDir, md5);
        File apkFile = new File(apkDir, "patch.apk");
        write(apkFile, apk.toByteArray());
        // A one-byte native library placed under the device's first supported ABI.
        write(new File(apkDir, "lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so"), new byte[]{0x7f});
        JSONObject config = new JSONObject()
                .put("is_base_version_code", 0).put("allow_unifix", 1).put("online_status", 1)
                .put("new_apk_name", "patch.apk").put("new_apk_md5", md5Matches ? md5 : hex("MD5", new byte[]{1}))
                .put("old_apk_version_code", oldVersionCode).put("old_apk_version_name", "2.1.0")
                .put("bundle_identifier", app.getPackageName())
                .put("sign_md5", hex("MD5", CERT)).put("sign_sha1", hex("SHA1", CERT));
        write(new File(ufDir, "unifixApkConfig.info"), config.toString().getBytes("UTF-8"));
        // The status file: unifix_status 1 and a split APK library count of 1.
        JSONObject other = new JSONObject().put("unifix_status", 1).put("split_apk_lib_sum", 1);
        write(new File(ufDir, "unifixOther.info"), other.toString().getBytes("UTF-8"));
        return apkFile.getAbsolutePath();
    }

    private JSONObject applicationInfo() throws Exception {
        return new JSONObject(UniFixInternals.readFileText(ufDir + "/unifixApplication.info"));
    }

    @Test
    public void loadsALaidOutPatchAndAddsItsResources() throws Exception {
        UnifixPatchLoader loader = UnifixPatchLoader.getInstance();
        // With nothing laid out, load fails and the loaded path is "".
        assertFalse(loader.load(app));
        assertEquals("", loader.getLoadedApkPath(app));

        String apkPath = layOut(true, 21);
        assertTrue(loader.load(app));
        assertEquals(apkPath, loader.getLoadedApkPath(app));
        JSONObject info = applicationInfo();
        assertEquals(0, info.getInt("application_match_failed"));
        assertEquals(app.getPackageResourcePath(), info.getString("base_apk_path"));
        // The asset is read through the app's own assets, so a passing read means the patch's
        // resources were added; 'p' is the first byte of "patched".
        try (InputStream in = app.getAssets().open("unifix_patch.txt")) {
            assertEquals('p', in.read());
        }
    }

    @Test
    public void refusesABadMd5OrAnotherVersion() throws Exception {
        UnifixPatchLoader loader = UnifixPatchLoader.getInstance();
        layOut(false, 21);
        assertFalse(loader.load(app));
        // A bad MD5 fails without counting as an application mismatch.
        assertEquals(0, applicationInfo().getInt("application_match_failed"));

        // Config built for version code 20 while 21 is installed: the load fails, nothing is
        // loaded and application_match_failed becomes 1.
        layOut(true, 20);
        assertFalse(loader.load(app));
        assertEquals("", loader.getLoadedApkPath(app));
        assertEquals(1, applicationInfo().getInt("application_match_failed"));
    }
}
