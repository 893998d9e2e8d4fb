package app.social;

import org.json.JSONObject;

public interface LoginCallback {

    // User logged in to Facebook
    void onLoggedIn(String action, String userId);

    // User info loaded from Facebook
    void onUserInfo(JSONObject info);

    // Error with Facebook login
    void onError(String action, String message);
}
