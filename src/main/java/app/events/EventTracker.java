/*
 * Static entry point that applications call to record analytics events. init creates a single
 * TrackerCore and registers lifecycle callbacks. These report game session time and reconnect or
 * pause the tracker as the app moves between foreground and background. The public log and send
 * methods check that init succeeded, drop events with an empty name and may consult FilterManager.
 * They then wrap the data in an Event subtype that sendReport hands to tracker.reportEvent.
 * onLoginSuccess stores the uid and server address that the upload code reads from preferences.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import filter.FilterManager;
import lifecycle.LifecycleListener;
import lifecycle.LifecycleTracker;
import model.AdEvent;
import model.Event;
import model.NormalEvent;
import model.NormalJsonEvent;
import model.NormalMapEvent;
import model.UserEvent;
import model.UserStatusEvent;
import analytics.AnalyticsBridge;
import analytics.Logger;
import analytics.SdkBuildInfo;
import billing.AppUtils;

public class EventTracker {

    private static String TAG = "appsflyer_events";
    /**
     * Null until init constructs it. Most methods log an error and return while it is null, and
     * flush returns silently.
     */
    private static TrackerCore tracker;

    /**
     * Any exception from the bridge is printed and swallowed, so it does not reach the caller.
     */
    private static void trackEvent(String event) {
        try {
            AnalyticsBridge.trackToken(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    /**
     * context 需要用getApplicationContext()
     * @param context context
     */
    public static void init(Application context) {
        // The context is refreshed on every call, but a second call returns here once tracker
        // exists. If the TrackerCore constructor threw, tracker stays null, and a later init
        // repeats the whole setup, registering another lifecycle listener.
        AppContext.init(context);
        if (tracker != null) return;
        Log.v(TAG, "init core_version: " + SdkBuildInfo.VERSION);

        // The pause time is seeded with the launch time, in milliseconds.
        AppUtils.putLong(AppContext.getContext(), PrefKeys.APP_PAUSE_TIME_KEY, System.currentTimeMillis());
        try {
            LifecycleTracker lifecycleTracker = new LifecycleTracker();
            lifecycleTracker.register(context, new LifecycleListener() {
                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onAppForeground() {
                    // The listener is registered before TrackerCore is built, so this null check
                    // covers a callback fired in between.
                    if (tracker != null) {
                        tracker.reconnect();
                    }
                }

                @Override
                public void onAppBackground() {
                    // Background goes through onPause, which logs an error if tracker is still
                    // null.
                    EventTracker.onPause();
                }

                @Override
                public void onGameLevelStop(String sessionId, long launchTime, String act, long startTime, long sessionTime) {
                }

                @Override
                public void onGameStop(String sessionId, long launchTime, long startTime, long sessionTime) {
                    try {
                        // sessionTime is cast to int for the value. Each analytics call sits in
                        // its own try, so one throwing does not skip the others.
                        MobclickAgent.onEventValue(AppContext.getContext(), "app_game_time_item", new HashMap<String, String>(), (int) sessionTime);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        MobclickAgent.onEvent(AppContext.getContext(), "app_game_time_cnt");
                    }catch (Exception e) {
                    }

                    try {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject json = new JSONObject();
                        json.put("session_id", sessionId);
                        // session_time carries launchTime, not the sessionTime argument.
                        json.put("session_time", launchTime);

                        json.put("start_time", startTime);
                        // stay_time converts the millisecond duration to seconds as a double; for
                        // example, 90500 becomes 90.5.
                        double sec = sessionTime;
                        sec/=1000;
                        json.put("stay_time", sec);

                        map.put("session", json);
                        // Sent immediately and with filtering off, so FilterManager cannot drop
                        // this internal event.
                        logMapFiltered("app_game_time", map, true, false);
                        Log.v(TAG, "time: " + sec);
                    }catch (Exception e) {
                    }
                }
                @Override
                public void onGameTime(String sessionID, long launchTime, long gameTime) {
                    try {
                        MobclickAgent.onEventValue(AppContext.getContext(), "app_game_time", new HashMap<String, String>(), (int) gameTime);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            // Exceptions are swallowed here, which leaves tracker null and makes the reporting
            // methods below return early.
            tracker = new TrackerCore();
        } catch (Exception e) {
        }

        try
        {
            // Reports the library version as a name/value map, with the filter off and without
            // forcing immediate delivery.
            logMapFiltered("newbyear_lib_ver", new HashMap<String, Object>() {{
                put("name", "core");
                put("value", SdkBuildInfo.VERSION);
            }}, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //SDK 组件启动事件
        logMapFiltered("app_game_launcher", null, true, false);
        try {
            MobclickAgent.onEvent(AppContext.getContext(), "app_game_launcher");
            Log.v(TAG, "MobclickAgent-app_game_launcher");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload does nothing; setup happens only in init(Application).
     */
    public static void init() {
    }

    public static void logAd(String account, String network, String unit, String eventType, String sdk
            , double ecpm) {
        // Both short overloads pass null for the four extra strings, and the float overload widens
        // ecpm to double.
        logAd(account, network, unit, eventType, sdk, ecpm, null, null, null, null);
    }

    public static void logAd(String account, String network, String unit, String eventType, String sdk
    , float ecpm) {
        logAd(account, network, unit, eventType, sdk, ecpm, null, null, null, null);
    }

    public static void logAd(String account, String network, String unit, String eventType, String sdk
            , double ecpm, String str1, String str2, String str3, String str4) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logAd..."
                + "sdk: " + account
                + " type: " + network
                + " event: " + sdk
                + " revenue: " + ecpm
        );

        // Ad events go through the two-argument sendReport, which always sets now to true, unlike
        // user and map events whose timing the caller picks.
        sendReport("AD_EVENT", new AdEvent(account, network, unit, eventType, sdk, ecpm, str1, str2, str3, str4));
    }

    public static void logUserEvent(String eventKey, int eventValue) {
        // The event is queued without forcing immediate delivery.
        sendUserEvent(eventKey, eventValue, false);
    }

    public static void sendUserEvent(String eventKey, int eventValue, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logUserEvent..."
         + "name: " + eventKey
        );

        // An empty key drops the event after the init check, so nothing is reported or tracked.
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }

        sendReport("USER_EVENT", new UserEvent(eventKey, eventValue), now);

        // Called only after sendReport, so the bridge sees the same keys that were reported as
        // user events.
        trackEvent(eventKey);
    }

    public static void logUserStatus(String statusKey, String statusValue) {
        sendUserStatus(statusKey, statusValue, false);
    }

    public static void sendUserStatus(String statusKey, String statusValue, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logUserStatus..."
                + "name: " + statusKey
        );

        if (TextUtils.isEmpty(statusKey)) {
            return;
        }

        sendReport("USER_STATUS", new UserStatusEvent(statusKey, statusValue), now);

        // Only status keys ending in _turn_on are also forwarded to the bridge; for example,
        // wifi_turn_on is forwarded and wifi_turn_off is not.
        if (statusKey.endsWith("_turn_on")) {
            trackEvent(statusKey);
        }
    }

    public static void logMap(String name, Map<String, Object> params) {
        // Public map logging always applies the filter; only the internal calls in init pass
        // filter false.
        logMapOption(name, params, false);
    }

    public static void logMapOption(String name, Map<String, Object> params, boolean now) {
        logMapFiltered(name, params, now, true);
    }

    public static void logMapFiltered(String name, Map<String, Object> params, boolean now, boolean filter) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called log..."
        );

        if (TextUtils.isEmpty(name)) {
            return;
        }

        // With filter true, a name FilterManager rejects is dropped, and params go to the filter
        // as given, including null.
        if (filter && !FilterManager.getInstance().isAllowed(name, params)) {
            Log.v(TAG, "filter pass: " + name);
            return;
        }

        sendReport("NORMAL", new NormalMapEvent(name, params), now);
    }

    public static void logJson(String name, JSONObject json) {
        logJsonOption(name, json, false);
    }

    public static void logJsonOption(String name, JSONObject json, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logNormal..."
        );

        // JSON events skip both the empty-name check and the filter.
        sendReport("NORMAL", new NormalJsonEvent(name, json), now);
    }

    public static void logNormal(String key, String value) {
        sendNormal(key, value, false);
    }

    public static void sendNormal(String key, String value, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logNormal..."
        );

        if (TextUtils.isEmpty(key)) {
            return;
        }

        // String events are filtered on key and value together.
        if (!FilterManager.getInstance().isAllowedValue(key, value)) {
            Log.v(TAG, "filter pass: " + key);
            return;
        }

        sendReport("NORMAL", new NormalEvent(key, value), now);
    }

    public static void logNormalForJson(String key, String jsonString) {
        sendNormalJson(key, jsonString, false);
    }

    public static void sendNormalJson(String key, String jsonString, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logNormalForJson..."
        );

        try {
            // A malformed jsonString throws JSONException, which is printed, and the event is
            // dropped.
            logJsonOption(key, new JSONObject(jsonString), now);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendReport(String type, Event report) {
        // The two-argument form defaults now to true.
        sendReport(type, report, true);
    }

    private static void sendReport(String type, Event report, boolean now) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        // now is passed through to TrackerCore, which decides when the event is delivered.
        tracker.reportEvent(type, report, now);
    }

    public static void flush() {
        if (tracker == null) return;
        // Asks the tracker to report what it holds, and does nothing before init.
        tracker.requestReport();
    }

    public static void onLoginSuccess(String uid, String url) {
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        // Both values must be non-empty, which also guarantees the last-character check below has
        // a character to read.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url)) {
            Log.e(TAG, "uid or urlPrefix is empty");
            return;
        }

        Log.v(TAG, "called onLoginSuccess..."
        );

        // The prefs writes and resetAndConnect run on the AppContext handler, so they happen after this
        // method returns.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.v(TAG, "onLoginSuccess called uid: = " + uid + " url: " + url);

                String wssUrl = url;
                // Exactly one trailing slash is removed, so appending a path such as
                // /report_client_events later gives a single slash; a second trailing slash would
                // remain.
                if (wssUrl.charAt(wssUrl.length() - 1) == '/') {
                    wssUrl = wssUrl.substring(0, wssUrl.length() - 1);
                }

                //store wss addr
                AppUtils.putString(AppContext.getContext(), PrefKeys.WSS_URL_KEY, wssUrl);

                // Every occurrence of wss: becomes https:, and an address without it is stored
                // unchanged as the prefix.
                String urlPrefix = wssUrl.replace("wss:", "https:");
                Logger.v(TAG, "onLoginSuccess called buildUrl: " + urlPrefix);

                // The uid written here is what UserIdProvider.getUid returns, and EventReporter
                // needs it before it will flush.
                AppUtils.putString(AppContext.getContext(), PrefKeys.UID_KEY, uid);
                AppUtils.putString(AppContext.getContext(), PrefKeys.URL_PREFIX_KEY, urlPrefix);

                // Runs after the preference writes, so the tracker sees the new uid and prefix.
                tracker.resetAndConnect();
            }
        });
    }

    public static void setLoginState(boolean state) {
        Log.v(TAG, "called onLoginStateChanged: " + state);

        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        tracker.setOnline(state);
    }

    /**
     * Nothing in this class calls this method; onAppForeground calls tracker.reconnect
     * directly.
     */
    private static void onResume() {
        Log.v(TAG, "called onResume");

        if (tracker != null) {
            tracker.onResume();
        }
    }

    private static void onPause() {
        Log.v(TAG, "called onPause");
        if (tracker == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        // Reached from onAppBackground in the lifecycle listener.
        tracker.onPause();
    }

}
