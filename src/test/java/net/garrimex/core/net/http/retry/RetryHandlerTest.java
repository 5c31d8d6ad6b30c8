/*
 * Drives RetryHandler with a policy whose onRetry and onRetryComplete only count calls. Scheduled
 * retries run on the main looper, so the test advances Robolectric's clock to check the backoff
 * timing, the retry cap and the effect of resetRetry.
 */
package net.garrimex.core.net.http.retry;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RetryHandlerTest {

    /**
     * Written by the policy callbacks, which run on the main looper the test itself idles.
     */
    private int retries, completes, lastCode;

    private final BaseRequestHelper policy = new BaseRequestHelper() {
        @Override
        public void onRetry() {
            retries++;
        }

        @Override
        public void onRetryComplete(int code, String message) {
            completes++;
            lastCode = code;
        }
    };

    @Test
    public void retriesByCodeWithBackoffThenCompletes() {
        RetryHandler handler = new RetryHandler(policy, 0); // floor of 3
        handler.retryOnError(-2, "never");
        // Code -2 and a 302 both complete at once without scheduling anything: two completions and
        // no retries.
        handler.retryOnError(302, "policy says no");
        assertEquals(2, completes);

        // first retry after 1..2 s
        handler.retryOnError(503, "server error");
        // At 999 ms nothing has fired yet; another 1001 ms brings the total to 2000 ms and the
        // first retry runs.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, retries);
        ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
        assertEquals(1, retries);

        // maxRetries + 1 = 4 retries, then completion
        for (int i = 2; i <= 4; i++) {
            handler.retryOnError(404, "again");
            // 33 s is enough to cover each of the later backoffs.
            ShadowLooper.idleMainLooper(33, TimeUnit.SECONDS);
            assertEquals(i, retries);
        }
        // After four retries the next error completes instead of retrying, and reports that
        // error's code.
        handler.retryOnError(-1, "network");
        assertEquals(3, completes);
        assertEquals(-1, lastCode);

        // a reset drops the pending retry and starts counting again
        handler.retryOnError(-1, "network");
        // Removes the retry just scheduled, so even 33 s later the count stays at 4.
        handler.resetRetry();
        ShadowLooper.idleMainLooper(33, TimeUnit.SECONDS);
        assertEquals(4, retries);
    }
}
