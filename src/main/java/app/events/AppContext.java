/*
 * Process-wide static holder for an application Context, set by init, and for a Handler bound to
 * the main looper; getContext returns null until init runs.
 */
package app.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppContext {
    private static Context context;
    private final static Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    public static void init(Context ctx) {
        context = ctx;
    }
}
