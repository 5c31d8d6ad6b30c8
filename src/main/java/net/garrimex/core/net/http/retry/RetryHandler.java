/*
 * Schedules retries of a failed request through an Android Handler, using exponential backoff with
 * random jitter. Each delayed message calls back into the helper's onRetry. Once a code is not
 * retryable or the limit is passed, the handler clears its state and reports onRetryComplete.
 * retryCount persists between calls until resetRetry runs.
 */
package net.garrimex.core.net.http.retry;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

public class RetryHandler extends Handler {
    private final BaseRequestHelper policy;
    private final int maxRetries;
    private int retryCount;

    public RetryHandler(BaseRequestHelper policy, int maxRetries) {
        this.policy = policy;
        // The limit is never below 3, so passing 1 still allows 3.
        this.maxRetries = Math.max(3, maxRetries);
    }

    public void resetRetry() {
        // Drops any pending retry message so that onRetry cannot fire after a reset.
        removeCallbacksAndMessages(null);
        retryCount = 0;
    }

    @Override
    public void handleMessage(Message msg) {
        if (policy != null) {
            policy.onRetry();
        }
    }

    public void retryOnError(int code, String message) {
        // retryCount counts retries already scheduled, so with maxRetries 3 retries are scheduled
        // at counts 0 to 3 and a further error completes.
        if (!shouldRetry(code) || retryCount > maxRetries) {
            resetRetry();
            if (policy != null) {
                policy.onRetryComplete(code, message);
            }
            return;
        }

        // Exponential Backoff + 随机数的算法
        double jitter = new Random().nextInt(1001);
        double backoff = 1000 * Math.pow(2, retryCount);
        // Jitter is 0 to 1000 ms. At retryCount 2 the delay is 4000 ms plus jitter, giving 4000 to
        // 5000 ms, and from retryCount 5 onwards the 32000 ms cap always applies.
        double delayMs = Math.min(backoff + jitter, 32000);
        retryCount++;
        sendEmptyMessageDelayed(0, (long) delayMs);
    }

    private boolean shouldRetry(int code) {
        // -2 is never retried, while -1 and all 4xx codes always are. Any other code is left to
        // the helper's isRetryNeeded.
        if (code == -2) return false;
        if (code == -1 || (code >= 400 && code < 500)) return true;
        return policy != null && policy.isRetryNeeded(code);
    }
}
