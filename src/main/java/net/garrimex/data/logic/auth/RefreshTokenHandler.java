package net.garrimex.data.logic.auth;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks its listener to refresh the auth token at a fixed interval while a user is logged in.
 */
public class RefreshTokenHandler {

    /**
     * 10 * 60 * 1000 ms = 600000 ms, which is ten minutes.
     */
    static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;

    private static RefreshTokenHandler sInstance;
    /**
     * The handler is bound to the main looper, so onRefreshToken always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IOnRefreshTokenListener listener;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A refresh that comes due before any listener is set does nothing.
            if (listener != null) {
                listener.onRefreshToken();
            }
        }
    };

    public static synchronized RefreshTokenHandler getInstance() {
        if (sInstance == null) {
            sInstance = new RefreshTokenHandler();
        }
        return sInstance;
    }

    public void setOnTokenRefreshHandler(IOnRefreshTokenListener listener) {
        this.listener = listener;
    }

    /**
     * Called on every login: reschedules, so a single refresh is ever pending.
     */
    public void start() {
        // Removing first leaves at most one pending refresh. Without it, each login would add
        // another callback.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    public void stop() {
        // This only cancels a refresh that has not run yet.
        handler.removeCallbacks(refreshTask);
    }

    public interface IOnRefreshTokenListener {
        void onRefreshToken();
    }
}
