/*
 * Tests the login singleton. With a current, unexpired token it reports the user at once, stores
 * the user id in preferences and sends a Graph "me" request. Without one it starts the service
 * login for a result and answers through onActivityResult. Each callback is recorded as a string
 * in calls, so order and arguments are checked in one assertion. The current token is static
 * state, so it is cleared before every test.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.state.ConnectivityHelper;
import billing.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Records callbacks in order: "in:" with the user id, "info", or "error:" with the message.
     */
    private final List<String> calls = new ArrayList<>();
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoggedIn(String action, String s) {calls.add("in:" + s);}
        @Override
        public void onUserInfo(JSONObject info) {calls.add("info");}
        @Override
        public void onError(String action, String s) {calls.add("error:" + s);}
    };

    /**
     * A negative fromNowMillis gives a token that has already expired.
     */
    private static AccessToken token(String userId, long fromNowMillis) {
        return new AccessToken(userId, new Date(System.currentTimeMillis() + fromNowMillis));
    }

    @Before
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void loginWithCurrentTokenStoresUserAndRequestsTheirInfo() {
        AccessToken token = token("1001", 3_600_000);
        AccessToken.setCurrentAccessToken(token);

        LoginManager.getInstance().login(callback);

        // onLoggedIn has already run before any looper idling, so it is called synchronously from
        // login.
        assertEquals(List.of("in:1001"), calls);
        // The user id from the token is read back from the application's preferences.
        assertEquals("1001", AppUtils.getString(RuntimeEnvironment.getApplication(), "", null));
        assertSame(token, GraphRequest.lastRequest().getAccessToken());
        assertEquals("me", GraphRequest.lastRequest().getGraphPath());
        // Idling delivers the "me" request's answer on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void expiredOrAbsentTokenIsNotLoggedIn() {
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // A token that expired a second ago is treated like no token.
        AccessToken.setCurrentAccessToken(token("1001", -1000));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void loginWithoutTokenStartsTheServiceLoginAndTakesItsAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The service login is started from this activity, so it must be current before login is
        // called.
        ConnectivityHelper.currentActivity = activity;
        AccessToken.setCurrentAccessToken(token("1001", -1000));

        LoginManager.getInstance().login(callback);
        // The request code is taken from the started intent so the results below reach the login.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        int requestCode = started.requestCode;
        assertTrue(calls.isEmpty());

        // A canceled result gives an error with an empty message; a result with the error extra
        // reports that text; a result carrying a token logs in. Each adds one entry to calls.
        LoginManager.getInstance().onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        LoginManager.getInstance().onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_ERROR, "denied"));
        AccessToken token = token("2002", 3_600_000);
        LoginManager.getInstance().onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_TOKEN, token));

        assertEquals(List.of("error:", "error:denied", "in:2002"), calls);
        assertEquals("2002", AppUtils.getString(RuntimeEnvironment.getApplication(), "", null));
        // The token from the result is used for the user info request too.
        assertSame(token, GraphRequest.lastRequest().getAccessToken());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}
