package util;

public class NativeLoader {

    /**
     * Loads a packaged native library by its short name ("unisec" for libunisec.so). A failure is
     * logged and thrown on to the caller: the start-up cannot go on without the library.
     */
    public static void loadLibrary(String libName) {
        Logger.info("load lib%s.so start", libName);
        try {
            // The short name is mapped to lib<name>.so and looked for in the app's native library
            // dirs.
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            Logger.error("load lib" + libName + ".so failed: " + e.getMessage());
            // The error is rethrown after logging, so the failure stops the start-up.
            throw e;
        }
        Logger.info("load lib%s.so end", libName);
    }
}
