/*
 * Starts the app's ad mediation on AppLovin MAX. initSdk sets up the shared app context and event
 * tracking, passes the rewarded, interstitial and banner unit IDs to their managers, logs
 * according to the debuggable flag, and sends one version event per ad library. initializeAppLovin
 * is a separate step that starts the AppLovin SDK with an Activity and attaches a user ID. If no
 * ID is available yet, it polls on AppContext's handler until one appears or the retries run out.
 * The poll counter and runnable are static, so that state is shared across calls.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chartboost.sdk.Chartboost;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;

import app.ads2.AdUnitKeys;
import app.ads2.BannerAdManager;
import app.ads2.InterstitialAdManager;
import app.ads2.RewardedAdManager;
import adjust.AdjustPrefs;
import app.events.AppContext;
import app.events.EventTracker;
import app.events.UserIdProvider;

import java.util.HashMap;
import java.util.Map;

public class MediationSdk {
    private static final String TAG = "appsflyer_MediationSdk";

    /**
     * Reads the three MAX unit IDs from the map by their AdUnitKeys constants; a missing key
     * passes null, and appId and appKey are always null on this path.
     */
    public static void initWithUnitIds(
            Application application,
            Map<String, String> map) {

        initSdk(
                application,
                map.get(AdUnitKeys.MAX_REWARD_UNIT),
                map.get(AdUnitKeys.MAX_INTERSTITIAL_UNIT),
                map.get(AdUnitKeys.MAX_BANNER_UNIT),
                null,
                null);
    }

    public static void initSdk(
            Application application,
            String unitIdReward,
            String unitIdInterstitial,
            String unitIdBanner,
            String appId,
            String appKey) {

        boolean isDebug = AdjustPrefs.isDebug(application);
        // Must run before initializeAppLovin, whose user-ID lookup uses AppContext's context
        // and handler.
        AppContext.init(application);

        // Must be initialized before reportSdkVersions, which logs through EventTracker.
        EventTracker.init(application);

        RewardedAdManager.getInstance().setUnitId(unitIdReward);
        InterstitialAdManager.getInstance().setUnitId(unitIdInterstitial);
        BannerAdManager.getInstance().setUnitId(unitIdBanner);

        Log.v(TAG, "MediationSdk_version: max " + SdkVersionInfo.version);

        // Debuggable builds log every ID in full and turn on AppLovin verbose logging; other
        // builds log at most the first five characters of the reward ID.
        if (isDebug) {
            Log.v(TAG, "ads: reward: " + unitIdReward
                    + " interstitial: " + unitIdInterstitial
                    + " banner: " + unitIdBanner
                    + " appId: " + appId
                    + " appKey: " + appKey);

            AppLovinSdk.getInstance(application).getSettings().setVerboseLogging(true);
        } else {
            // Only reward IDs of seven or more characters are logged, e.g. "abcdefgh" logs
            // "abcde".
            if (!TextUtils.isEmpty(unitIdReward) && unitIdReward.length() > 6) {
                Log.v(TAG, "reward: " + unitIdReward.substring(0, 5));
            }
        }

        reportSdkVersions();
    }

    public static String mediationSdk() {
        return "MAX";
    }

    /**
     * Sends fourteen events. Some versions are read from the libraries at runtime and others are
     * fixed strings; "max" and "applovin" both report AppLovinSdk.VERSION.
     */
    static private void reportSdkVersions() {
        reportVersion("mediation_max", SdkVersionInfo.version);
        reportVersion("max", AppLovinSdk.VERSION);
        reportVersion("facebook", "6.8.0");
        reportVersion("applovin", AppLovinSdk.VERSION);
        reportVersion("mintegral", "MAL_15.7.21");
        reportVersion("iron_source", IronSourceUtils.getSDKVersion());
        reportVersion("unity", UnityAds.getVersion());
        reportVersion("vungle", "6.10.2");
        reportVersion("adcolony", AdColony.getSDKVersion());
        reportVersion("fyber", InneractiveAdManager.getVersion());
        reportVersion("tapjoy", Tapjoy.getVersion());
        reportVersion("chartboost", Chartboost.getSDKVersion());
        reportVersion("inmobi", InMobiSdk.getVersion());
        reportVersion("pangle", TTAdSdk.getAdManager().getSDKVersion());
    }

    private static void reportVersion(final String name, final String version) {
        // An anonymous HashMap subclass with an instance initializer builds the two-entry payload
        // of name and value.
        EventTracker.logMap("newbyear_lib_ver", new HashMap<String, Object>() {{
            put("name", name);
            put("value", version);
        }});
    }

    /**
     * Both lifecycle hooks are empty, so forwarding Activity events here has no effect.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Counts runs of userIdFetcher. It is never reset, so the retry budget is shared by every
     * initializeAppLovin call in the process.
     */
    private static int userIdRetries;
    // Polls for the user ID every 2 seconds, giving up after 7 attempts.
    private static final Runnable userIdFetcher = new Runnable() {
        @Override
        public void run() {
            // The counter is incremented before the check, so runs 1 to 7 try a lookup and run 8
            // returns. Because the first post is delayed 2 seconds, the last lookup happens about
            // 14 seconds after initializeAppLovin.
            if (++userIdRetries >= 8) {
                return;
            }

            String userId = UserIdProvider.getUid();
            if (!TextUtils.isEmpty(userId)) {
                Log.v(TAG, "fetch User ID success...");
                // Uses AppContext's stored context because this runs later, with no Activity at
                // hand.
                AppLovinSdk.getInstance(AppContext.getContext()).setUserIdentifier(userId);
            } else {
                AppContext.getHandler().postDelayed(this, 2000);
            }
        }
    };

    /**
     * Sets MAX as the mediation provider before initializeSdk. The user ID is tried once right
     * away, then handed to userIdFetcher, whose first run comes 2 seconds later. Any exception is
     * swallowed, so a failure leaves the SDK uninitialized without notice.
     */
    public static void initializeAppLovin(Activity activity) {
        try {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            // Initialization is asynchronous and the listener only logs, so the code after this
            // call does not wait for it.
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    Log.v(TAG, "onSdkInitialized...");
                }
            });
            String userId = UserIdProvider.getUid();
            if (!TextUtils.isEmpty(userId)) {
                Log.v(TAG, "init fetch User ID success...");
                AppLovinSdk.getInstance(activity).setUserIdentifier(userId);
            } else {
                AppContext.getHandler().postDelayed(userIdFetcher, 2000);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens AppLovin's built-in mediation debugger screen over the given Activity.
     */
    public static void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }
}
