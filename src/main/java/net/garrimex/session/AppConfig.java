package net.garrimex.session;

/**
 * App credentials and switches of the help desk; appId and appKey are filled from the settings
 * by GarriMexManager.initialize.
 */
public class AppConfig {
    /**
     * These are static and mutable, so every help-desk part reads the same values and sees any
     * change.
     */
    public static String appId = "";
    public static String appKey = "";
    public static boolean encryptionDisabled = false;
    public static boolean prefixDeviceId = false;
    public static boolean userIdentityChanged = false;
}
