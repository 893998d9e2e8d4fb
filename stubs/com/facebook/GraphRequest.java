/*
 * Stand-in for the Facebook SDK's Graph request (sign-in service, not rebuilt): no server is
 * reached. A request made with an unexpired token is answered with the JSON set for its path
 * (the service's side, set by a test), else with none; the answer comes on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> answers = new HashMap<>();
    private static GraphRequest lastRequest;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static void setResponse(String graphPath, JSONObject json) {
        answers.put(graphPath, json);
    }

    public static GraphRequest lastRequest() {
        return lastRequest;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public void executeAsync() {
        lastRequest = this;
        // A missing or expired token gives a null object here, with no error object as the SDK
        // has.
        JSONObject json = accessToken != null && !accessToken.isExpired() ? answers.get(graphPath) : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
    }
}
