package net.garrimex.data.event;

/**
 * Posted when the help-desk auth token is ready.
 */
public class AuthTokenReadyEvent {
}
