/*
 * Routes two kinds of completion to one CompletionListener: a Graph request finishing and a share
 * dialog succeeding. The Graph callback never inspects the response, so it notifies even when the
 * response carries an error. The share callback notifies only on success. Cancel and error do
 * nothing, so in those cases the listener is never called.
 */
package app.graph;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

public class ShareRequestHandler {

    private GraphRequest.Callback callback;
    private FacebookCallback<Sharer.Result> shareCallback;

    public ShareRequestHandler(CompletionListener completionListener) {
        callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                completionListener.onShareComplete();
            }
        };

        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                completionListener.onShareComplete();
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException error) {}
        };
    }

    public GraphRequest.Callback getRequestCallback() {return callback;}
    /**
     * Intended for registration with a share dialog; it is separate from the request callback
     * above.
     */
    public FacebookCallback<Sharer.Result> getShareCallback() {return shareCallback;}

    public interface CompletionListener {
        void onShareComplete();
    }
}
