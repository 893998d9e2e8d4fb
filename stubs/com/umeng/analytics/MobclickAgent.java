// Stand-in for Umeng's analytics agent: records each report as one line ("onEvent:id:label",
// "onEventValue:id:value", "reportError:text", "onResume:Activity", ...) for a test to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static final List<String> reports = new ArrayList<>();
    private static EScenarioType scenarioType;

    private static void report(String line) {
        synchronized (reports) {
            reports.add(line);
        }
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void onEvent(Context context, String eventId) {
        report("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        report("onEvent:" + eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        report("onEvent:" + eventId + ":" + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        // The map is dropped, so the line holds only the id and value; Umeng itself sends the
        // map's attributes along with the value.
        report("onEventValue:" + eventId + ":" + value);
    }

    public static void reportError(Context context, String error) {
        report("reportError:" + error);
    }

    public static void onResume(Context context) {
        // Only a line is kept here; Umeng's own onResume starts timing the page's session.
        report("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        report("onPause:" + context.getClass().getSimpleName());
    }

    /** The scenario set at start-up, or null. */
    public static EScenarioType getScenarioType() {
        return scenarioType;
    }

    /** A copy of the reports so far; clearReports starts afresh. */
    public static List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void clearReports() {
        synchronized (reports) {
            reports.clear();
        }
    }
}
