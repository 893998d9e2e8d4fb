package app.graph2;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

public class GraphFetcher {

    // Request the signed-in user's Graph data asynchronously; the response goes to the callback
    public static void fetchData(GraphRequest.Callback callback) {
        // getCurrentAccessToken is null when nobody is signed in.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me", callback).executeAsync();
    }
}
