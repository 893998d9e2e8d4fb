/*
 * Singleton that wraps the Facebook SDK login flow and reports results through one LoginCallback.
 * login stores the callback, then either reuses a valid current token or starts a read-permission
 * login on the current activity. The SDK result reaches the handler registered in the constructor
 * only after the host activity forwards onActivityResult. A successful login saves the user id
 * through AppUtils, calls onLoggedIn and then requests profile info, which is reduced to a small
 * JSONObject for onUserInfo. Cancellation and failures go to onError.
 */
package app.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.milenix.two.App;

import strings.StringDecoder;
import app.graph.ProfileLoader;
import app.graph2.GraphFetcher;
import app.model.MediaInfo;
import app.state.ConnectivityHelper;
import billing.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginManager {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Created eagerly, so the constructor registers the SDK handler once, with one CallbackManager
     * for the life of the process.
     */
    private static final LoginManager INSTANCE = new LoginManager();
    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private CallbackManager callbackManager;
    /**
     * Replaced on every login call and null before the first one; each notification checks for
     * null and is skipped while none is set.
     */
    private LoginCallback callback;

    private LoginManager() {
        registerCallback();
    }

    private boolean isDebug(Context context) {
        // Non-zero only when the app is built with the debuggable flag, which gates the toast
        // below.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private Context getContext() {
        // Login events need App.instance to be set, because the toast and AppUtils use this
        // context.
        return App.instance;
    }

    // Register for Facebook login result
    private void registerCallback() {
        callbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                // The token from the SDK result follows the same path as a reused token in login.
                onLoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                // Cancellation is reported to the callback as an error with a fixed message.
                onLoginError(StringDecoder.decode(new byte[]{}, ""));
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + exception.getMessage());
                onLoginError(exception.getMessage());
            }
        });
    }

    // Facebook login succeeded
    private void onLoginSuccess(AccessToken accessToken) {
        // Display event
        if (isDebug(getContext())) {
            // Shown only in debuggable builds.
            Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }

        // Save user id
        try {
            String userId = accessToken.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                AppUtils.putString(getContext(), StringDecoder.decode(new byte[]{}, ""), userId);
                if (callback!=null) {callback.onLoggedIn(StringDecoder.decode(new byte[]{}, ""),userId);}
            } else {
                // An empty or null user id counts as a failure; nothing is saved and onLoggedIn is
                // not called.
                onLoginError(StringDecoder.decode(new byte[]{}, ""));
            }

        } catch (Exception e) {
            // After this branch or the empty-id branch, execution still reaches requestUserInfo,
            // so a profile request is sent and onUserInfo may follow onError.
            onLoginError(StringDecoder.decode(new byte[]{}, ""));
        }

        // Load user Info
        requestUserInfo();
    }

    // Facebook login error
    private void onLoginError(String message) {
        // Every error uses the same fixed action string; only the message varies.
        if (callback!=null) {callback.onError(StringDecoder.decode(new byte[]{}, ""),message);}
    }

    // Load user info
    public void requestUserInfo() {
        try {
            // Hands the ProfileLoader's callback to GraphFetcher.fetchData; the result arrives
            // later, on the loader's completion.
            GraphFetcher.fetchData(new ProfileLoader(new ProfileLoader.ProfileListener() {
                @Override
                public void onProfileLoaded(MediaInfo info) {
                    // When the loader reports null, info.getLabel throws NullPointerException,
                    // which this catch swallows, so onUserInfo is not called.
                    try {
                        JSONObject userInfo = new JSONObject();
                        userInfo.put(StringDecoder.decode(new byte[]{}, ""), info.getLabel());
                        userInfo.put(StringDecoder.decode(new byte[]{}, ""), info.getSubtitle());
                        userInfo.put(StringDecoder.decode(new byte[]{}, ""), info.getName());
                        if (callback!=null) {callback.onUserInfo(userInfo);}
                    } catch (Exception e) {}
                }
            }).getCallback());
        } catch (Exception e) {}
    }

    // On Facebook activity result
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or the SDK handler registered in
        // registerCallback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Check if the user is logged in
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        boolean expired = accessToken != null && accessToken.isExpired();
        return accessToken != null && !expired;
    }

    // Log on with Facebook
    public void login(LoginCallback callback) {
        // Stored before branching, because the reuse path calls onLoginSuccess synchronously and
        // must report to this callback.
        this.callback = callback;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A valid token skips the SDK login UI entirely.
        if (accessToken != null && !accessToken.isExpired()) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
            onLoginSuccess( accessToken );
        } else {
            // Specify permissions
            ArrayList<String> permissions = new ArrayList<>();
            // Two read permissions are requested; the login UI opens on
            // ConnectivityHelper.currentActivity, and its result comes back through
            // onActivityResult.
            permissions.add(StringDecoder.decode(new byte[]{}, ""));
            permissions.add(StringDecoder.decode(new byte[]{}, ""));

            // Login to Facebook
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(ConnectivityHelper.currentActivity, permissions);
        }
    }
}
