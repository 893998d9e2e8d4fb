package http;

import android.content.Context;

/** A request to the SDK's host: its url, the query the subclass builds, and its response handler. */
public abstract class BaseRequest {

    protected final Context context;
    protected final String url;
    /**
     * Starts empty rather than null, and a subclass fills it in.
     */
    public String query = "";

    public BaseRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Receives the status code and the raw body bytes.
     */
    public abstract boolean handleResponse(int code, byte[] body);
}
