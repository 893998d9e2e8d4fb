/*
 * Wraps the Adjust SDK for the app. init configures Adjust in sandbox or production mode, records
 * attribution results in AdjustPrefs and reports them through EventTracker. The track methods send
 * events by looking up Adjust tokens in a key-to-token map set with setCustomParams. The first
 * non-organic network seen is stored and re-sent as the "SdkChannel" user status on every later
 * init. init must run first, because the attribution callback, trackEvent's debug check and
 * getNoOrganicNetwork all read the application held by AdjustContext.
 */
package analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import adjust.AdjustContext;
import adjust.AdjustKeys;
import adjust.AdjustPrefs;
import app.events.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * adjust统计
 */
public class AnalyticsBridge {
    private static final String TAG = "appsflyer_AdjustSdk";

    /**
     * Single slot for one extra attribution listener. Setting it replaces any previous listener,
     * and null turns forwarding off because the callback checks for null.
     */
    private static OnAttributionChangedListener onAttributionChangedListener;

    /**
     * Sends one Adjust event with the resolved token and returns true once it is sent. Revenue is
     * attached only when revenue is at least zero and a currency is given, so callers pass -1 for
     * a plain event. For example, 4.99 with "USD" sets revenue, but 4.99 with a null currency does
     * not. The order ID is set only when it is non-empty, and eventId appears only in the debug
     * log.
     */
    private static boolean trackEvent(final String eventId, final String token, final double revenue, final String currency, final String orderId) {
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if (revenue >= 0 && !TextUtils.isEmpty(currency)) {
            adjustEvent.setRevenue(revenue, currency);
        }
        if (!TextUtils.isEmpty(orderId)) {
            adjustEvent.setOrderId(orderId);
        }
        Adjust.trackEvent(adjustEvent);
        if (AdjustPrefs.isDebug(AdjustContext.getApplication())) {
            Log.v(TAG, "trackEvent: k--v:" + eventId + "--" + token + " rev:" + revenue + " currency:" + currency + " orderId:" + orderId);
        }
        return true;
    }

    public static void init(Application application, String appToken) {
        // Start point for fetch_time, the milliseconds from this init call until the attribution
        // callback runs.
        final long startTime = System.currentTimeMillis();
        AdjustContext.init(application);
        EventTracker.init(application);
        // With a null token Adjust is not configured, but the channel status and version records
        // below still run.
        if (appToken != null) {
            final boolean isDebug = AdjustPrefs.isDebug(application);
            // Debug builds use the sandbox environment with verbose SDK logs; all others use
            // production.
            final String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(application, appToken, environment);
            if (isDebug) {
                config.setLogLevel(LogLevel.VERBOSE);
            }
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(final AdjustAttribution attribution) {
                    Log.v(TAG, "收到adjust回调：" + attribution.network);
                    try {
                        // Every non-empty network overwrites NETWORK_KEY. NO_ORGANIC_NETWORK_KEY
                        // is written only once, by the first network that is not "organic" in any
                        // letter case, so "ORGANIC" is skipped. Only that first write sends the
                        // SdkChannel status.
                        if (!TextUtils.isEmpty(attribution.network)) {
                            Log.v(TAG, "adjust_onAttributionChanged: " + attribution.network);
                            AdjustPrefs.putString(AdjustContext.getApplication(), AdjustKeys.NETWORK_KEY, attribution.network);
                            String networkLowerCase = attribution.network.toLowerCase();
                            if (!TextUtils.isEmpty(networkLowerCase)
                                    && !TextUtils.equals(networkLowerCase, "organic")
                                    && TextUtils.isEmpty(AdjustPrefs.getString(AdjustContext.getApplication(), AdjustKeys.NO_ORGANIC_NETWORK_KEY, ""))) {
                                AdjustPrefs.putString(AdjustContext.getApplication(), AdjustKeys.NO_ORGANIC_NETWORK_KEY, attribution.network);
                                EventTracker.sendUserStatus("SdkChannel", attribution.network, true);
                            }
                        }
                        // The outside listener is called after the network handling above; an
                        // exception it throws is caught here and does not stop the JSON report
                        // below.
                        if (null != AnalyticsBridge.onAttributionChangedListener) {
                            AnalyticsBridge.onAttributionChangedListener.onAttributionChanged(attribution);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is a separate try, so the attribution report is still logged if the
                    // block above fails. The "adjust_attribution" event holds fetch_time and an
                    // "attribution" object with the SDK's tracker, campaign, ad and cost fields.
                    try {
                        JSONObject attributionJson = new JSONObject();
                        AdjustPrefs.putJsonString(attributionJson, "trackerToken", attribution.trackerToken);
                        AdjustPrefs.putJsonString(attributionJson, "trackerName", attribution.trackerName);
                        AdjustPrefs.putJsonString(attributionJson, "network", attribution.network);
                        AdjustPrefs.putJsonString(attributionJson, "campaign", attribution.campaign);
                        AdjustPrefs.putJsonString(attributionJson, "adgroup", attribution.adgroup);
                        AdjustPrefs.putJsonString(attributionJson, "creative", attribution.creative);
                        AdjustPrefs.putJsonString(attributionJson, "clickLabel", attribution.clickLabel);
                        AdjustPrefs.putJsonString(attributionJson, "adid", attribution.adid);
                        AdjustPrefs.putJsonString(attributionJson, "costType", attribution.costType);
                        AdjustPrefs.putJson(attributionJson, "costAmount", attribution.costAmount);
                        AdjustPrefs.putJsonString(attributionJson, "costCurrency", attribution.costCurrency);

                        long fetchTime = System.currentTimeMillis() - startTime;
                        JSONObject json = new JSONObject();
                        AdjustPrefs.putJsonLong(json, "fetch_time", fetchTime);
                        AdjustPrefs.putJson(json, "attribution", attributionJson);
                        EventTracker.logJsonOption("adjust_attribution", json, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Adjust starts, and the attribution callback can fire, only after this call.
            Adjust.onCreate(config);
        }
        Log.v(TAG, "adjust_version: " + SdkVersions.VERSION);
        // A stored non-organic network is re-sent on every init. Otherwise the attribution Adjust
        // already holds, which may be null, is checked. A non-organic network found there is sent
        // but not stored, because only the callback stores it.
        String noOrganicNetwork = getNoOrganicNetwork();
        if (!TextUtils.isEmpty(noOrganicNetwork)) {
            EventTracker.sendUserStatus("SdkChannel", noOrganicNetwork, true);
        } else {
            try {
                final AdjustAttribution attribution = Adjust.getAttribution();
                String attributionNetwork = "";
                if (null != attribution) {
                    attributionNetwork = attribution.network;
                }
                Log.v(TAG, "adjust_onAttribution: " + attributionNetwork);
                if (!TextUtils.isEmpty(attributionNetwork)
                        && !TextUtils.equals(attributionNetwork.toLowerCase(), "organic")) {
                    EventTracker.sendUserStatus("SdkChannel", attributionNetwork, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //统计ver
        EventTracker.logMap("newbyear_lib_ver", new HashMap<String, Object>() {{
            put("name", "marketing_adjust");
            put("value", SdkVersions.VERSION);
        }});
        //统计adjust ver
        EventTracker.logMap("newbyear_lib_ver", new HashMap<String, Object>() {{
            put("name", "adjust");
            put("value", Adjust.getSdkVersion());
        }});
    }

    /**
     * Returns the first non-organic network stored by the attribution callback, or "" if there is
     * none yet.
     */
    public static String getNoOrganicNetwork() {
        return AdjustPrefs.getString(AdjustContext.getApplication(), AdjustKeys.NO_ORGANIC_NETWORK_KEY, "");
    }

    /**
     * Returns the latest non-empty network from the callback, organic included, or "".
     */
    public static String getAdjustNetwork() {
        return AdjustPrefs.getString(AdjustContext.getApplication(), AdjustKeys.NETWORK_KEY, "");
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    /**
     * Resolves key to an Adjust token through the map set by setCustomParams. An unknown key is
     * logged at debug level and returns false without sending anything.
     */
    public static boolean trackTokenEvent(String key, final double value, String payCurrency, String orderID) {
        if (AdjustContext.getParams().containsKey(key)) {
            return trackEvent(key, AdjustContext.getParams().get(key), value, payCurrency, orderID);
        } else {
            Log.d(TAG, "no token by key: " + key);
            return false;
        }
    }

    /**
     * Sends a revenue event with no order ID.
     */
    public static boolean trackTokenRevenue(String key, final double value, String payCurrency) {
        return trackTokenEvent(key, value, payCurrency, null);
    }

    /**
     * Sends a plain event; -1 keeps trackEvent from attaching revenue.
     */
    public static boolean trackToken(String key) {
        return trackTokenEvent(key, -1, null, null);
    }

    /**
     * A null map is replaced with an empty one, so later lookups find no key and the track methods
     * return false.
     */
    public static void setCustomParams(Map<String, String> params) {
        AdjustContext.setParams(params != null ? params : new HashMap<String, String>());
    }

    /**
     * Does the same lookup and send as trackTokenEvent; only the missing-key log is at info level
     * instead of debug.
     */
    public static boolean trackTokenEventInfo(String key, final double value, String payCurrency, String orderID) {
        if (AdjustContext.getParams().containsKey(key)) {
            return trackEvent(key, AdjustContext.getParams().get(key), value, payCurrency, orderID);
        } else {
            Log.i(TAG, "no token by key: " + key);
            return false;
        }
    }

    public static boolean trackTokenRevenueInfo(String key, final double value, String payCurrency) {
        return trackTokenEventInfo(key, value, payCurrency, null);
    }

    public static boolean trackTokenInfo(String key) {
        return trackTokenEventInfo(key, -1, null, null);
    }

}
