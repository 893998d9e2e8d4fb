/*
 * Drives the MonetizationManager singleton the way the game engine does, with UnityPlayerActivity
 * launched under Robolectric, and checks what reaches the engine through the messages recorded in
 * UnityPlayer.sent. Rewarded, interstitial and banner ads go through the ad manager singletons,
 * billing runs against BillingClient's prepared products and purchases, and events go to a local
 * ReportServer or to Adjust. Because these singletons outlive each test, setup puts unityReady
 * back to false and resets recorded messages, billing state and unit ids before every test. Most
 * tests then launch the activity and run the main looper so queued callbacks land.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.AccessToken;
import com.milenix.two.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads2.BannerAdManager;
import app.ads2.InterstitialAdManager;
import app.ads2.RewardedAdManager;
import reportserver.ReportServer;

/** The engine's calls on MonetizationManager, with App and UnityPlayerActivity launched. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationManagerTest {
    /**
     * The same instance in every test, so state from an earlier test stays unless setup resets it.
     */
    private final MonetizationManager engine = MonetizationManager.getInstance();
    private UnityPlayerActivity activity;

    @Before
    public void engineNotReady() throws Exception {
        // unityReady has no public reset, so it is cleared by reflection; without this, a test
        // that called setUnityReady would let ads reach the engine in the next test.
        Field ready = MonetizationManager.class.getDeclaredField("unityReady");
        ready.setAccessible(true);
        ready.setBoolean(engine, false);
        UnityPlayer.sent.clear();
        BillingClient.reset();
        // the unit ids the app is built with are hidden strings
        RewardedAdManager.getInstance().setUnitId("rewarded-unit");
        InterstitialAdManager.getInstance().setUnitId("interstitial-unit");
        BannerAdManager.getInstance().setUnitId("banner-unit");
    }

    /**
     * Builds and resumes the activity, runs the looper so billing setup finishes, and clears that
     * setup's message so each test sees only its own.
     */
    private void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        // billing's setup queries the owned purchases: with none owned, only the result code is sent
        assertEquals(List.of("0"), received());
        UnityPlayer.sent.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the third element of each recorded send, the message text, and ignores the other
     * two.
     */
    private static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (String[] sent : UnityPlayer.sent) messages.add(sent[2]);
        return messages;
    }

    @Test
    public void rewardedVideoReachesTheEngineOnlyOnceReady() {
        launch();
        assertTrue(engine.hasRewardedVideo("chest"));
        engine.showRewardedVideo("chest");
        idle();
        // Before setUnityReady nothing reaches the engine, even though an ad is available.
        assertEquals(Collections.emptyList(), received());

        engine.setUnityReady();
        assertTrue("reloaded after closing", engine.hasRewardedVideo("chest"));
        engine.showRewardedVideo("chest");
        idle();
        // Once ready, the show sends three messages, each carrying the placement name.
        assertEquals("show, reward, close", List.of("chest", "chest", "chest"), received());
    }

    @Test
    public void interstitialCloseAndBannerPlacement() {
        launch();
        assertTrue(engine.hasInterstitialAd("level_end"));
        engine.showInterstitialAd("level_end");
        idle();
        // The interstitial sends a single message to the engine, an empty string.
        assertEquals(List.of(""), received());

        // The first child of the content view, the layout the activity set, is where the banner
        // goes.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        engine.hideBannerAd(); // the banner object outlives earlier activities
        idle();
        // Counted after the hide, so showing adds exactly one child and hiding brings the count
        // back.
        int children = root.getChildCount();
        engine.showBannerAd2();
        assertEquals(children + 1, root.getChildCount());
        View banner = root.getChildAt(children);
        engine.hideBannerAd();
        assertEquals(children, root.getChildCount());
        // Hiding detaches the banner view rather than only making it invisible.
        assertSame(null, banner.getParent());
    }

    @Test
    public void purchaseAndResultCodeReachTheEngine() throws Exception {
        // Prepared before launch: the product details that queryProductDetails will find, and the
        // purchase the next billing flow returns.
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"iap_gems\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        BillingClient.purchaseOnNextFlow(new Purchase("{\"productId\":\"iap_gems\",\"orderId\":\"GPA.7\","
                + "\"purchaseToken\":\"t7\",\"purchaseState\":0}", "sig7"));
        launch();
        engine.queryProductDetails(new String[]{"iap_gems"}, new String[0]);
        idle();
        engine.launchBillingFlow("iap_gems");
        idle();
        List<String> messages = received();
        // The billing result code comes first, then the purchase as JSON that includes the app's
        // package name.
        assertEquals("" + BillingClient.BillingResponseCode.OK, messages.get(0));
        assertTrue(messages.get(1).contains(activity.getPackageName()));
        new JSONObject(messages.get(1));
    }

    @Test
    public void purchasesOwnedBeforeLaunchReachTheEngineAfterLaunch() throws Exception {
        BillingClient.addPurchase(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"iap_gems\","
                + "\"orderId\":\"GPA.8\",\"purchaseToken\":\"t8\",\"purchaseState\":0}", "sig8"));
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"subs_vip\","
                + "\"orderId\":\"GPA.9\",\"purchaseToken\":\"t9\",\"purchaseState\":0}", "sig9"));
        // Only created, not started, so queryProductDetails runs while billing is still
        // connecting.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        engine.queryProductDetails(new String[]{"iap_gems"}, new String[]{"subs_vip"}); // while billing connects
        activity = controller.start().resume().visible().get();
        idle();
        List<String> messages = received();
        // Three messages: the result code, the owned in-app purchase and the owned subscription.
        assertEquals(3, messages.size());
        assertEquals("0", messages.get(0));
        assertTrue(messages.get(1).contains(activity.getPackageName()));
        JSONObject subscription = new JSONObject(messages.get(2));
        assertEquals("GPA.9", subscription.getString("orderId"));
        assertEquals(activity.getPackageName(), subscription.getString("packageName"));
        // After delivery the in-app purchase is no longer owned, while the subscription stays
        // owned and is acknowledged.
        assertTrue(BillingClient.ownedPurchases(BillingClient.SkuType.INAPP).isEmpty());
        assertTrue(BillingClient.ownedPurchases(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
    }

    @Test
    public void eventsReachTheReportServerAndTokensReachAdjust() throws Exception {
        ReportServer server = new ReportServer();
        launch();
        // Login points the event tracker at the local server for player-9.
        engine.onLoginSuccess("player-9", server.url());
        idle();
        engine.logUserEvent("level_up", 4);
        engine.logUserStatus("vip", "gold");
        engine.logNormal("tutorial", "done");
        engine.logNormalForJson("shop", "{\"item\":\"sword\"}");
        // these calls batch until ten events wait; flush sends what waits now
        app.events.EventTracker.flush();
        engine.setTrackEventTokenMap(Collections.singletonMap("first_buy", "adj-token-1"));
        engine.trackAdjustEvent("first_buy");

        List<String> names = List.of("level_up", "vip", "tutorial", "shop");
        // Waits up to five seconds for the server to hold all four names for player-9.
        assertTrue(server.await(() -> namesOf(server.events("player-9")).containsAll(names), 5000));
        List<com.adjust.sdk.AdjustEvent> tracked = Adjust.getTrackedEvents();
        // The last tracked Adjust event carries the token mapped to first_buy.
        assertEquals("adj-token-1", tracked.get(tracked.size() - 1).token);
        server.shutdown();
    }

    private static List<String> namesOf(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) names.add(event.optJSONObject("data").optString("name"));
        return names;
    }

    @Test
    public void loginWithCurrentTokenSendsTheResult() {
        // A current Facebook token that expires one hour (3600000 ms) from now.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-42", new Date(System.currentTimeMillis() + 3600000)));
        launch();
        engine.setUnityReady();
        // With a current token in place, registering a listener makes the session active and sends
        // a result containing the token's user id.
        engine.registerResultListener(null);
        idle();
        assertTrue(engine.isSessionActive());
        assertFalse(received().isEmpty());
        assertTrue(received().get(0).contains("fb-42"));
        // Cleared so later tests do not start with a current token.
        AccessToken.setCurrentAccessToken(null);
    }
}
