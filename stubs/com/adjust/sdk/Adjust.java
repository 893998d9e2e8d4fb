// Stand-in for the Adjust attribution SDK: keeps the config it was started with, records the
// events tracked, and lets a test deliver an attribution as Adjust's server would.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static final List<AdjustEvent> tracked = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attribution = null;
        tracked.clear();
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            tracked.add(event);
        }
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /**
     * Does nothing in this stub. In the real SDK, these two calls drive session tracking.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    /** The started config, or null before onCreate. */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** Plays Adjust's server: the attribution becomes current and reaches the config's listener. */
    public static void deliverAttribution(AdjustAttribution newAttribution) {
        attribution = newAttribution;
        if (config != null && config.listener != null) {
            config.listener.onAttributionChanged(newAttribution);
        }
    }

    /** The events tracked since the last onCreate. */
    public static List<AdjustEvent> getTrackedEvents() {
        return tracked;
    }
}
