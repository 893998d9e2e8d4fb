/*
 * Turns a Graph API response into a list of friend records and hands that list to a listener. The
 * constructor builds a GraphRequest.Callback, and the caller attaches it to a request through
 * getCallback. When the request completes, each element of the response's array goes through
 * parseFriend and is appended to the friends field, and the listener then receives that same list.
 * The listener is called once per completion, whether parsing finishes, stops partway or finds no
 * JSON body.
 */
package app.graph;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import strings.StringDecoder;
import app.model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsLoader {

    private GraphRequest.Callback callback;
    private FriendsListener listener;
    /**
     * Shared by every completion of the callback and never cleared, so a second completion appends
     * to the records left by the first.
     */
    private ArrayList<ErrorInfo> friends = new ArrayList<>();

    public FriendsLoader(FriendsListener listener) {
        this.listener = listener;
        callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray data;
                JSONObject obj;
                ErrorInfo item;

                try {
                    obj = response.getJSONObject();

                    // A response without a JSON body still notifies the listener, with whatever
                    // the list already holds (empty on first use).
                    if (obj == null) {
                        FriendsLoader.this.listener.onFriendsLoaded(friends);
                        return;
                    }
                    // A missing array key throws JSONException, which is caught below, so the
                    // listener still gets the list.
                    data = obj.getJSONArray(StringDecoder.decode(new byte[]{83, 3, 22, 0}, ""));
                    for (int i = 0; i < data.length(); i++) {
                        obj = data.getJSONObject(i);
                        item = parseFriend(obj);
                        if (item!=null) {friends.add(item);}
                    }

                } catch (JSONException e) {}

                // Reached after the full loop or after a JSONException; if one element fails, the
                // records parsed before it stay in the list and the rest are dropped.
                FriendsLoader.this.listener.onFriendsLoaded(friends);
            }
        };
    }

    /**
     * Two fields are optional and become null when absent. The other four are required: getString
     * and getJSONObject throw JSONException, which propagates and ends the caller's loop. Two of
     * the values come from a nested picture object.
     */
    private ErrorInfo parseFriend(JSONObject obj) throws JSONException {
        String subtitle = obj.has(StringDecoder.decode(new byte[]{}, "")) ? obj.getString(StringDecoder.decode(new byte[]{}, "")) : null;
        String label = obj.has(StringDecoder.decode(new byte[]{}, "")) ? obj.getString(StringDecoder.decode(new byte[]{}, "")) : null;
        String name = obj.getString(StringDecoder.decode(new byte[]{}, ""));
        String id = obj.getString(StringDecoder.decode(new byte[]{}, ""));

        JSONObject picture = obj.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        String url = picture.getString(StringDecoder.decode(new byte[]{}, ""));
        String type = picture.getString(StringDecoder.decode(new byte[]{}, ""));

        return new ErrorInfo(subtitle,name,id,label,url,type);
    }

    /**
     * Returns the single instance created in the constructor.
     */
    public GraphRequest.Callback getCallback() {return callback;}

    public interface FriendsListener {
        void onFriendsLoaded(List<ErrorInfo> friends);
    }
}
