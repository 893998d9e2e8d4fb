/*
 * A facade over the analytics, mediation, ad and billing helpers, kept as one eagerly built
 * singleton. The set* initializers take the Application and return this, so calls can be chained.
 * init then needs an Activity and the root view, and the lifecycle methods forward the activity's
 * resume, pause and destroy. The only state held here is the billing listener, which init passes
 * on to billing, so setBillingListener has to be called first.
 */
package com.appsflyer.independent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import analytics.AnalyticsBridge;
import analytics.MediationSdk;
import analytics.UmengBridge;
import app.ads2.AdListener;
import app.ads2.BannerAdManager;
import app.ads2.InterstitialAdManager;
import app.ads2.RewardedAdManager;
import app.events.EventTracker;
import billing.BillingConfig;
import billing.BillingEventListener;
import billing.BillingSdk;

import java.util.Map;

/**
 * The SDK's single entry point: each member hands on to the class that does the work.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /**
     * Held only until init passes it to BillingSdk.init; setting it after init does not reach
     * billing from here.
     */
    private BillingEventListener billingListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Private, so the static instance is the only one.
     */
    private AppsFlyerLib() {
    }

    public AppsFlyerLib setEvents(Application application) {
        EventTracker.init(application);
        return this;
    }

    public AppsFlyerLib setUM(Application application, String analyticsKey) {
        UmengBridge.init(application, analyticsKey);
        return this;
    }

    public AppsFlyerLib setAdjust(Application application, String appToken) {
        AnalyticsBridge.init(application, appToken);
        return this;
    }

    /**
     * Three ad unit ids plus an app id and key, passed through unchanged in this order.
     */
    public AppsFlyerLib setMediation(Application application, String unitIdReward, String unitIdInterstitial,
                                     String unitIdBanner, String appId, String appKey) {
        MediationSdk.initSdk(application, unitIdReward, unitIdInterstitial, unitIdBanner, appId, appKey);
        return this;
    }

    public String mediationSdk() {
        return MediationSdk.mediationSdk();
    }

    public void setBillingListener(BillingEventListener listener) {
        billingListener = listener;
    }

    /** Starts AppLovin, loads the ads, attaches the banner to the root and starts billing. */
    public void init(Activity activity, ViewGroup root) {
        // AppLovin is started first, before the rewarded and interstitial loads and the banner
        // attach that follow.
        MediationSdk.initializeAppLovin(activity);
        RewardedAdManager.getInstance().load(activity);
        InterstitialAdManager.getInstance().load(activity);
        BannerAdManager.getInstance().attach(activity, root);
        // Receives whatever listener setBillingListener stored, or null if none was set.
        BillingSdk.init(activity, billingListener);
    }

    public void setVideoAdListener(AdListener listener) {
        RewardedAdManager.getInstance().setListener(listener);
    }

    public void setInterstitialAdListener(AdListener listener) {
        InterstitialAdManager.getInstance().setListener(listener);
    }

    public void setBannerAdListener(AdListener listener) {
        BannerAdManager.getInstance().setListener(listener);
    }

    /**
     * adId is passed through, and the result is whatever the rewarded manager reports for it.
     */
    public boolean hasRewardedVideo(String adId) {
        return RewardedAdManager.getInstance().hasRewardedVideo(adId);
    }

    public void showRewardedVideo(String adId) {
        RewardedAdManager.getInstance().showRewardedVideo(adId);
    }

    public boolean hasInterstitialAd(String adId) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(adId);
    }

    public void showInterstitialAd(String adId) {
        InterstitialAdManager.getInstance().showInterstitialAd(adId);
    }

    public void showBannerAd(int position) {
        BannerAdManager.getInstance().showBannerAd(position);
    }

    public void hideBannerAd() {
        BannerAdManager.getInstance().hideBannerAd();
    }

    /**
     * Billing is resumed here but has no matching call in onPause; it is torn down only in
     * onDestroy.
     */
    public void onResume(Activity activity) {
        UmengBridge.onResume(activity);
        AnalyticsBridge.onResume();
        MediationSdk.onResume(activity);
        BillingSdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        UmengBridge.onPause(activity);
        AnalyticsBridge.onPause();
        MediationSdk.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        BillingSdk.destroy(activity);
    }

    public boolean isBillingTestPackName(Context context) {
        return BillingConfig.isBillingTestPackName(context);
    }

    /**
     * Returns false when AnalyticsBridge has no token mapped to key, as the bridge tests show.
     */
    public boolean adjustTrackEventByEventKey(String key) {
        return AnalyticsBridge.trackToken(key);
    }

    /**
     * The map goes from event keys to the Adjust tokens that trackToken looks up.
     */
    public void adjustSetTrackEventTokenMap(Map<String, String> map) {
        AnalyticsBridge.setCustomParams(map);
    }

    /**
     * Two overloads: this one, with a uid and a url, goes to event tracking; the one-argument form
     * below goes to billing.
     */
    public void onLoginSuccess(String uid, String url) {
        EventTracker.onLoginSuccess(uid, url);
    }

    public void onLoginSuccess(String token) {
        BillingSdk.onLoginSuccess(token);
    }

    public void logUserEvent(String eventKey, int eventValue) {
        EventTracker.logUserEvent(eventKey, eventValue);
    }

    public void logUserStatus(String statusKey, String statusValue) {
        EventTracker.logUserStatus(statusKey, statusValue);
    }

    public void logNormal(String key, String value) {
        EventTracker.logNormal(key, value);
    }

    public void logNormalForJson(String key, String jsonString) {
        EventTracker.logNormalForJson(key, jsonString);
    }

    public void queryPurchaseHistory() {
        BillingSdk.queryPurchaseHistory();
    }

    public void queryProductDetails(String[] iapSkuArray, String[] subscribeSkuArray) {
        BillingSdk.queryProductDetails(iapSkuArray, subscribeSkuArray);
    }

    public boolean isBillingInitSuccess() {
        return BillingSdk.isBillingInitSuccess();
    }

    public void launchBillingFlow(String sku) {
        BillingSdk.launchBillingFlow(sku);
    }

    public String getProductPrice(String sku) {
        return BillingSdk.getProductPrice(sku);
    }

    public String getProductOriginalPrice(String sku) {
        return BillingSdk.getProductOriginalPrice(sku);
    }
}
