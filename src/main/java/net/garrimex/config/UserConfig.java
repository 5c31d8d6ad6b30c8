package net.garrimex.config;

/**
 * Optional per-user settings handed to the help desk with {@link LoginConfig}.
 */
public class UserConfig {
}
