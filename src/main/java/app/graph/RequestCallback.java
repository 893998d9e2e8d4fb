/*
 * Adapts a ResponseListener to GraphRequest.Callback, passing the raw GraphResponse through
 * unchanged with no parsing or error handling.
 */
package app.graph;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

public class RequestCallback {

    private GraphRequest.Callback callback;

    public RequestCallback(ResponseListener listener) {
        callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                listener.onResponse(response);
            }
        };
    }

    public GraphRequest.Callback getCallback() {return callback;}

    public interface ResponseListener {
        void onResponse(GraphResponse response);
    }
}
