/*
 * Holds process-wide static state: the Application passed to init, a string map that setParams
 * replaces, and a key set that starts empty and is handed out by reference for callers to change
 * in place. Nothing here synchronizes access.
 */
package adjust;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdjustContext {
    private static Application application;

    private static Map<String, String> params = new HashMap<>();
    private static Set<String> keys = new HashSet<>();

    /**
     * Removes every '-' character, e.g. "a-b-c" becomes "abc"; a null referrer throws
     * NullPointerException.
     */
    public static String stripDashes(String referrer) {
        return referrer.replace("-", "");
    }

    public static void init(Application application) {
        AdjustContext.application = application;
    }

    /**
     * Returns null until init has run.
     */
    public static Application getApplication() {
        return application;
    }

    public static void setParams(Map<String, String> params) {
        // A null map is ignored, so the previous map stays in place.
        if (null != params) {
            AdjustContext.params = params;
        }
    }

    public static Map<String, String> getParams() {
        return params;
    }

    public static Set<String> getKeys() {
        return keys;
    }
}
