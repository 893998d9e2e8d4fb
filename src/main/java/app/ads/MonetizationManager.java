/*
 * A singleton facade that the Unity game calls to configure and drive the AppsFlyerLib SDK for
 * ads, billing, event logging and login. initSdk stores the application context and sends unit ids
 * and keys to the library; in debuggable builds it picks other values depending on which mediation
 * SDK the library reports. initAds then sets app-level ad listeners on AdManager, installs a
 * billing listener, runs AdManager.init and builds the default login callback. Ad and login
 * results reach Unity through UnitySendMessage, which drops them until setUnityReady is called;
 * interstitial and billing results go through UnityPlayerActivity instead. Most of the remaining
 * public methods delegate one-to-one.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.independent.AppsFlyerLib;
import app.ads2.AdListener;
import billing.BillingEventListener;
import com.milenix.two.UnityPlayerActivity;
import com.milenix.two.AppConfig;
import com.unity3d.player.UnityPlayer;

import app.social.LoginCallback;
import app.social.LoginManager;
import analytics.Logger;
import strings.StringDecoder;

import java.util.Map;

import org.json.JSONObject;

public class MonetizationManager {

    /**
     * Not final because the static block below assigns it.
     */
    private static String TAG = "";
    private static final MonetizationManager instance = new MonetizationManager();
    /**
     * Set only by initSdk. UnitySendMessage passes it to isDebug, and the billing callback reads
     * the package name from it, so initSdk must run before either of them is reached.
     */
    private Context context;
    /**
     * Starts false and only setUnityReady changes it; nothing resets it.
     */
    private boolean unityReady = false;
    /**
     * Links a rewarded video's reward callback to its close callback. It is set on reward, cleared
     * on show and by showRewardedVideo, and checked on close.
     */
    private boolean rewardPending = false;
    /**
     * Null until initAds builds it; registerResultListener falls back to it when given null.
     */
    private LoginCallback resultListener;

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    public static MonetizationManager getInstance() {
        return instance;
    }

    private MonetizationManager() {
    }

    /**
     * Masks the debuggable bit out of the app flags; any non-zero result means a debuggable build.
     */
    public static boolean isDebug(Context context) {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private Context getContext() {
        return context;
    }

    /**
     * In debuggable builds every message is logged, even before Unity is ready. It is only
     * forwarded to the fixed Unity object once unityReady is true. Any exception from the send is
     * swallowed, so it never reaches the SDK callback that called this method.
     */
    private void UnitySendMessage(final String method, final String log) {
        if (isDebug(getContext())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + method + " " + log);
        }
        if (unityReady) {
            try {
                UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), method, log);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The context must be stored first, because the debug checks below read it.
     */
    public void initSdk(final Application application) {
        context = application;

        // In release builds these defaults are always used; the reward unit comes from
        // AppConfig.appId, and the other four come from constants.
        String rewardUnitId = AppConfig.appId;
        String interstitialUnitId = StringDecoder.decode(new byte[]{}, "");
        String bannerUnitId = StringDecoder.decode(new byte[]{}, "");
        String appId = StringDecoder.decode(new byte[]{}, "");
        String appKey = StringDecoder.decode(new byte[]{}, "");

        // Only in debuggable builds is the library's reported mediation SDK compared with two
        // names in turn. The first branch that matches wins: the first replaces all five values,
        // and the second replaces four and blanks the reward unit.
        if (isDebug(context) && TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), AppsFlyerLib.getInstance().mediationSdk())) {
            rewardUnitId = StringDecoder.decode(new byte[]{}, "");
            interstitialUnitId = StringDecoder.decode(new byte[]{}, "");
            bannerUnitId = StringDecoder.decode(new byte[]{}, "");
            appId = StringDecoder.decode(new byte[]{}, "");
            appKey = StringDecoder.decode(new byte[]{}, "");
        } else if (isDebug(context) && TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), AppsFlyerLib.getInstance().mediationSdk())) {
            interstitialUnitId = StringDecoder.decode(new byte[]{}, "");
            bannerUnitId = StringDecoder.decode(new byte[]{}, "");
            appId = StringDecoder.decode(new byte[]{}, "");
            appKey = StringDecoder.decode(new byte[]{}, "");
            rewardUnitId = "";
        }
        // Each setter is called on the object returned by the one before it, so they run in the
        // order written; the mediation ids chosen above are passed last.
        AppsFlyerLib.getInstance()
                .setEvents(application)
                .setUM(application, AppConfig.umChannel)
                .setAdjust(application, StringDecoder.decode(new byte[]{}, ""))
                .setMediation(application, rewardUnitId, interstitialUnitId, bannerUnitId, appId, appKey);
    }

    /**
     * The three app-level ad listeners and the billing listener are installed before
     * AdManager.init, so callbacks that fire while the library initialises already have a target.
     * createResultListener runs last, so the default login callback exists only after this method
     * returns.
     */
    public void initAds(final Activity activity, ViewGroup parent) {
        AdManager.getInstance().setVideoAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
            }

            @Override
            public void onAdLoadFailed(String placementId) {
            }

            @Override
            public void onAdShow(String placementId) {
                // Clears any reward left over from an earlier ad before reporting the show.
                rewardPending = false;
                UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), placementId);
            }

            @Override
            public void onAdClicked(String placementId) {
                UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), placementId);
            }

            @Override
            public void onAdRewarded(String placementId) {
                // A reward only records the flag; Unity is told when the ad closes.
                rewardPending = true;
            }

            @Override
            public void onAdClosed(String placementId) {
                // A reward followed by a close sends two messages, reward first and then close. A
                // close with no reward sends only the close message.
                if (rewardPending) {
                    UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), placementId);
                }
                UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), placementId);
            }
        });
        // Only the close event matters for interstitials. It goes through UnityPlayerActivity with
        // a fixed payload, so the unityReady gate does not apply to it.
        AdManager.getInstance().setInterstitialAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
            }

            @Override
            public void onAdLoadFailed(String placementId) {
            }

            @Override
            public void onAdShow(String placementId) {
            }

            @Override
            public void onAdClicked(String placementId) {
            }

            @Override
            public void onAdRewarded(String placementId) {
            }

            @Override
            public void onAdClosed(String placementId) {
                UnityPlayerActivity.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
        });
        // Every banner callback is a no-op. Once this is set, AdManager's relay still runs but has
        // no effect.
        AdManager.getInstance().setBannerAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
            }

            @Override
            public void onAdLoadFailed(String placementId) {
            }

            @Override
            public void onAdShow(String placementId) {
            }

            @Override
            public void onAdClicked(String placementId) {
            }

            @Override
            public void onAdRewarded(String placementId) {
            }

            @Override
            public void onAdClosed(String placementId) {
            }
        });
        AppsFlyerLib.getInstance().setBillingListener(new BillingEventListener() {
            @Override
            public void onBillingPurchasesResult(int response) {
                // The integer response code is turned into a string by concatenation before it is
                // sent.
                UnityPlayerActivity.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), "" + response);
            }

            @Override
            public void onBillingSubscribePurchased(String productId) {
                UnityPlayerActivity.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), productId);
            }

            @Override
            public void onBillingIapPurchased(String productId, String purchasesJson) {
                // Packs the product id, the purchase JSON as a plain string value (it is not
                // parsed) and the package name into one object for Unity.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(new byte[]{}, ""), productId);
                    jsonObject.put(StringDecoder.decode(new byte[]{}, ""), purchasesJson);
                    jsonObject.put(StringDecoder.decode(new byte[]{}, ""), context.getPackageName());
                    UnityPlayerActivity.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), jsonObject.toString());

                } catch (Exception e) {
                    // On any failure the message is not sent; only the stack trace is printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingQueryItemDetailsFinished() {
                // Nothing needed here.
            }
        });
        AdManager.getInstance().init(activity, parent);
        createResultListener();
    }

    /**
     * Call once Unity can receive messages; ad and login results sent through UnitySendMessage
     * before then are logged but never delivered.
     */
    public void setUnityReady() {
        unityReady = true;
    }

    public boolean hasRewardedVideo(String placementId) {
        return AdManager.getInstance().hasRewardedVideo(placementId);
    }

    public void showRewardedVideo(String placementId) {
        // Reset before showing, so a reward from an earlier video cannot trigger a reward message
        // when this one closes.
        rewardPending = false;
        AdManager.getInstance().showRewardedVideo(placementId);
    }

    public boolean hasInterstitialAd(String placementId) {
        return AdManager.getInstance().hasInterstitialAd(placementId);
    }

    public void showInterstitialAd(String placementId) {
        AdManager.getInstance().showInterstitialAd(placementId);
    }

    public void showBannerAd2() {
        // Always uses position code 1; what that position means is decided by the library.
        AdManager.getInstance().showBannerAd(1);
    }

    public void hideBannerAd() {
        AdManager.getInstance().hideBannerAd();
    }

    /**
     * onResume, onPause and onDestroy forward the activity to the library and should be called
     * from the matching activity callbacks.
     */
    public void onResume(Activity activity) {
        AppsFlyerLib.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        AppsFlyerLib.getInstance().onPause(activity);
    }

    public void onDestroy(Activity activity) {
        AppsFlyerLib.getInstance().onDestroy(activity);
    }

    public boolean isBillingTestPackName(Context context) {
        return AppsFlyerLib.getInstance().isBillingTestPackName(context);
    }


    /**
     * The key is passed to the library unchanged.
     */
    public void trackAdjustEvent(String key) {
        AppsFlyerLib.getInstance().adjustTrackEventByEventKey(key);
    }

    public void setTrackEventTokenMap(Map<String, String> map) {
        AppsFlyerLib.getInstance().adjustSetTrackEventTokenMap(map);
    }

    /**
     * This overload sends a uid and a url; the single-argument onLoginSuccess further down sends
     * only an id.
     */
    public void onLoginSuccess(String uid, String url) {
        AppsFlyerLib.getInstance().onLoginSuccess(uid, url);
    }

    /**
     * The logging methods here pass their names and values straight to the library without
     * checking them.
     */
    public void logUserEvent(String eventName, int value) {
        AppsFlyerLib.getInstance().logUserEvent(eventName, value);
    }

    public void logUserStatus(String eventName, String statusJson) {
        AppsFlyerLib.getInstance().logUserStatus(eventName, statusJson);
    }

    public void logNormal(String eventName, String eventValue) {
        AppsFlyerLib.getInstance().logNormal(eventName, eventValue);
    }

    public void logNormalForJson(String eventName, String eventValueJson) {
        AppsFlyerLib.getInstance().logNormalForJson(eventName, eventValueJson);
    }



    /**
     * Builds the default login callback that forwards results to Unity.
     */
    private void createResultListener() {
        // Each result becomes a JSON string that is logged through Logger and then passed to
        // UnitySendMessage, so it only reaches Unity after setUnityReady.
        resultListener = new LoginCallback() {

                @Override
                public void onLoggedIn(String userSource, String userId) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // A successful login writes true in the first field, followed by the
                        // source and user id.
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), true);
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), userSource);
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), userId);
                        String log = jsonObject.toString();
                        Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + log);
                        UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), log);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(String session, String error) {
                    // Any JSON failure is swallowed, and then nothing is sent to Unity.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Failure writes false, puts the session in the second field and an empty
                        // string in the third. The error text is not included.
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), false);
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), session);
                        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), "");
                        String log = jsonObject.toString();
                        Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + log);
                        UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), log);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onUserInfo(JSONObject jsonObject) {

                    // Unlike the two callbacks above, this one has no try block, so an exception
                    // here is not caught in this method.
                    Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + jsonObject.toString());
                    UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), jsonObject.toString());
                }
            };

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are passed to LoginManager unchanged.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void registerResultListener(LoginCallback loginCallback) {
        // Null selects the default Unity-forwarding callback. Before initAds has run that default
        // is still null, so null is what reaches login.
        if (loginCallback == null) {
            loginCallback = resultListener;
        }
        LoginManager.getInstance().login(loginCallback);
    }

    public boolean isSessionActive() {
        // Reports LoginManager's logged-in state.
        return LoginManager.getInstance().isLoggedIn();
    }

    public void clearSession() {
        // Calls LoginManager.requestUserInfo and clears no state in this class.
        LoginManager.getInstance().requestUserInfo();
    }

    public void onLoginSuccess(String userId) {
        // The single-id form of onLoginSuccess; the two-argument form sends a url as well.
        AppsFlyerLib.getInstance().onLoginSuccess(userId);
    }

    public void queryPurchaseHistory() {
        // Results of this query come back through the billing listener set in initAds.
        AppsFlyerLib.getInstance().queryPurchaseHistory();
    }

    public void queryProductDetails(String[] inAppIds, String[] subscriptionIds) {
        // In-app and subscription id arrays are passed to the library as two separate lists.
        AppsFlyerLib.getInstance().queryProductDetails(inAppIds, subscriptionIds);
    }
    public boolean isBillingInitSuccess() {
        return AppsFlyerLib.getInstance().isBillingInitSuccess();
    }
    public void launchBillingFlow(String sku) {
        // Purchase outcomes arrive later through the billing listener's callbacks, not as a return
        // value here.
        AppsFlyerLib.getInstance().launchBillingFlow(sku);
    }
    public String getProductPrice(String sku){
        // The price strings come from the library as-is; this class does not format them.
        return AppsFlyerLib.getInstance().getProductPrice(sku);
    }
    public String getProductOriginalPrice(String sku){
        return AppsFlyerLib.getInstance().getProductOriginalPrice(sku);
    }

}
