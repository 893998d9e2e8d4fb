/*
 * Stand-in for the Facebook SDK's login manager (sign-in service, not rebuilt): a login starts
 * an activity for result from the given activity; the answer comes back through the callback
 * manager's onActivityResult. Cancelled: onCancel. An answer holding EXTRA_TOKEN signs that user
 * in (it becomes the current token); any other answer is an error carrying EXTRA_ERROR.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 4701;
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(EXTRA_TOKEN);
            if (token == null) {
                callback.onError(new FacebookException(data == null ? null : data.getStringExtra(EXTRA_ERROR)));
                return;
            }
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    /**
     * The permissions are ignored; the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LoginManager.class.getName()), REQUEST_CODE);
    }
}
