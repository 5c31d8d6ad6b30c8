/*
 * Holds the help-desk URLs as shared static strings. Each one is empty until load runs. load reads
 * every field by its resource name through ResResolver, and a later call overwrites all of them
 * again.
 */
package net.garrimex.session;

import net.garrimex.utils.ResResolver;

/**
 * Help-desk URLs. They are settings (string resources of res/values/settings_garrimex.xml, read by
 * name), loaded by {@link #load()}.
 */
public class ApiEndpoints {
    /**
     * The auth-token and unread-count endpoints, kept outside both the plain and the unsigned
     * groups.
     */
    public static String AUTH_TOKEN = "";
    public static String UNREAD_MESSAGE_COUNT = "";

    // sent without encryption
    public static String FIRST_PLAIN_URL = "";
    public static String SECOND_PLAIN_URL = "";
    public static String THIRD_PLAIN_URL = "";
    public static String FOURTH_PLAIN_URL = "";
    public static String FIFTH_PLAIN_URL = "";

    // sent without sign
    public static String FIRST_UNSIGNED_URL = "";
    public static String SECOND_UNSIGNED_URL = "";
    public static String THIRD_UNSIGNED_URL = "";
    public static String FOURTH_UNSIGNED_URL = "";

    /**
     * Must run before any request reads these fields. Each field maps to its own resource name, so
     * a new endpoint needs both a field and a line here.
     */
    public static void load() {
        AUTH_TOKEN = ResResolver.getString("garrimex_url_auth_token");
        UNREAD_MESSAGE_COUNT = ResResolver.getString("garrimex_url_unread_message_count");
        FIRST_PLAIN_URL = ResResolver.getString("garrimex_url_first_plain");
        SECOND_PLAIN_URL = ResResolver.getString("garrimex_url_second_plain");
        THIRD_PLAIN_URL = ResResolver.getString("garrimex_url_third_plain");
        FOURTH_PLAIN_URL = ResResolver.getString("garrimex_url_fourth_plain");
        FIFTH_PLAIN_URL = ResResolver.getString("garrimex_url_fifth_plain");
        FIRST_UNSIGNED_URL = ResResolver.getString("garrimex_url_first_unsigned");
        SECOND_UNSIGNED_URL = ResResolver.getString("garrimex_url_second_unsigned");
        THIRD_UNSIGNED_URL = ResResolver.getString("garrimex_url_third_unsigned");
        FOURTH_UNSIGNED_URL = ResResolver.getString("garrimex_url_fourth_unsigned");
    }
}
