package lifecycle;

import android.app.Activity;

/**
 * Callbacks of LifecycleTracker. Times are in milliseconds; launchTime is when tracking began,
 * startTime when the session came to the foreground, sessionTime how long it stayed there and
 * gameTime the foreground time summed over all sessions since launch.
 */
public interface LifecycleListener {
    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onAppForeground();

    void onAppBackground();

    void onGameLevelStop(String sessionId, long launchTime, String act, long startTime, long sessionTime);

    /**
     * LifecycleTracker sends this on each return to background, right after onAppBackground, with
     * the session that just ended.
     */
    void onGameStop(String sessionId, long launchTime, long startTime, long sessionTime);

    /**
     * Follows onGameStop with the same sessionId.
     */
    void onGameTime(String sessionID, long launchTime, long gameTime);
}
