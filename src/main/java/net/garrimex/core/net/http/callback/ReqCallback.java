package net.garrimex.core.net.http.callback;

/**
 * Result of a help-desk request, delivered on the main thread.
 */
public abstract class ReqCallback<T> {

    /**
     * Runs on the main thread; for GarriMexRequest, T is String, the decrypted body.
     */
    public abstract void onReqSuccess(T result);

    /**
     * @param response the (decrypted) response body, or "" when there is none
     * @param code     HTTP status, the envelope's code, or -1 for a network error
     */
    public abstract void onFailure(String response, int code, String errorMsg);
}
