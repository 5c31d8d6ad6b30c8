package util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class DeviceInfo {

    /**
     * The instruction set this process runs as, named as the runtime names its oat dirs: "arm",
     * "arm64", "x86" or "x86_64" (taken from the first ABI of the process's bitness).
     */
    public static String getArch(Context context) {
        // The ABI follows the process bitness, so a 32-bit process on a 64-bit device gets "arm",
        // not "arm64".
        String[] abis = "64".equals(getProcessBitness(context)) ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        // When the list for that bitness is empty, the device's first ABI is used.
        String abi = abis.length > 0 ? abis[0] : Build.SUPPORTED_ABIS[0];
        // "armeabi" and "armeabi-v7a" both map to "arm". The x86 names pass through as they are.
        if (abi.startsWith("armeabi")) {
            return "arm";
        } else if (abi.equals("arm64-v8a")) {
            return "arm64";
        }
        return abi;
    }

    /**
     * "64" for a 64-bit process, otherwise "32". Before API 23 the app's native library dir tells
     * (lib/arm64, lib/x86_64).
     */
    public static String getProcessBitness(Context context) {
        boolean is64;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            is64 = Process.is64Bit();
        } else {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            // Before API 23, any "64" in the native library path counts as 64-bit, as in
            // ".../lib/arm64".
            is64 = libDir != null && libDir.contains("64");
        }
        return is64 ? "64" : "32";
    }

    /**
     * The ABIs the device supports, most preferred first, comma separated.
     */
    public static String getCpuAbi() {
        // The order is the device's order of preference.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * Whether this is the app's main process, the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists from API 28 on. Earlier versions search the
            // running processes for this pid.
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // equals is called on the package name, so a processName that stayed null gives false
        // instead of throwing.
        return context.getPackageName().equals(processName);
    }
}
