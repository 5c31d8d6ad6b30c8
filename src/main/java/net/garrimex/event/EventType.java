/*
 * Keys of Dispatcher's listeners, one listener per constant.
 */
package net.garrimex.event;

public enum EventType {
    USER_LOGIN,
    ENTERPRISE_AUTH
}
