package net.garrimex.core.net.http.retry;

/**
 * Retry policy of a request helper, driven by {@link RetryHandler}.
 */
public abstract class BaseRequestHelper {

    public abstract void onRetry();

    public abstract void onRetryComplete(int code, String message);

    /**
     * Asked for the codes RetryHandler does not decide itself (-2, -1 and 4xx are decided there):
     * server errors are worth another try, anything else is final.
     */
    public boolean isRetryNeeded(int code) {
        // Retries 5xx only: 500 and 599 retry, 600 does not.
        return code >= 500 && code < 600;
    }
}
