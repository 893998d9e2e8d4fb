/*
 * Registers itself on the Application and turns activity start and stop callbacks into foreground
 * and background events for one listener. Resume and pause go straight through to that listener.
 * register stores the listener and launchTime before hooking the callbacks, so every callback
 * finds them set. Session state lives in the counter, the time fields and the session id.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.UUID;

/**
 * Tells the app's foreground and background apart by counting started activities. The first
 * start begins a session; the last stop ends it and reports its times.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private LifecycleListener listener;
    private int startedCount;
    private long launchTime;
    private long startTime;
    private long gameTime;
    private String sessionId;

    public void register(Application application, LifecycleListener listener) {
        this.listener = listener;
        launchTime = System.currentTimeMillis();
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the start that moves it from 0 to 1 opens
        // a session. For example, two activities starting give counts 1 and 2 but only one
        // onAppForeground.
        if (startedCount++ == 0) {
            startTime = System.currentTimeMillis();
            sessionId = UUID.randomUUID().toString();
            listener.onAppForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard stops an unmatched stop from driving the count negative; only the stop
        // that moves it from 1 to 0 ends the session.
        if (startedCount > 0 && --startedCount == 0) {
            long sessionTime = System.currentTimeMillis() - startTime;
            // gameTime only grows: sessions of 3000 and 2000 ms report a gameTime of 3000 and then
            // 5000.
            gameTime += sessionTime;
            listener.onAppBackground();
            listener.onGameStop(sessionId, launchTime, startTime, sessionTime);
            listener.onGameTime(sessionId, launchTime, gameTime);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
