/*
 * Parses one profile object from a Graph API response into a MediaInfo and hands it to a listener.
 * The constructor creates the completion callback, exposed through getCallback, which runs
 * parseProfile and then notifies the listener exactly once. The listener receives null when the
 * response has no JSON body, or when any required field is missing, because the JSONException is
 * swallowed and profile keeps its initial null.
 */
package app.graph;

import android.net.Uri;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import strings.StringDecoder;
import app.model.MediaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLoader {

    private GraphRequest.Callback callback;
    private ProfileListener listener;

    public ProfileLoader(ProfileListener listener) {
        this.listener = listener;
        callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Stays null if parseProfile throws, which is how parse failures reach the
                // listener.
                MediaInfo profile = null;

                try {
                    JSONObject obj = response.getJSONObject();
                    if (obj == null) {
                        ProfileLoader.this.listener.onProfileLoaded(null);
                        return;
                    }
                    profile = parseProfile(obj);
                } catch (JSONException e) {}

                ProfileLoader.this.listener.onProfileLoaded(profile);
            }
        };
    }

    /**
     * The URL is read two nested objects deep and kept both as the raw string and as a parsed Uri.
     * The id and the label are required, the subtitle is optional, and any missing required key
     * throws JSONException to the callback.
     */
    private MediaInfo parseProfile(JSONObject obj) throws JSONException {
        String url = obj.getJSONObject(StringDecoder.decode(new byte[]{}, "")).getJSONObject(StringDecoder.decode(new byte[]{}, "")).getString(StringDecoder.decode(new byte[]{}, ""));
        Uri uri = Uri.parse(url);
        String id = obj.getString(StringDecoder.decode(new byte[]{}, ""));
        String label = obj.getString(StringDecoder.decode(new byte[]{}, ""));
        String subtitle = obj.has(StringDecoder.decode(new byte[]{}, "")) ? obj.getString(StringDecoder.decode(new byte[]{}, "")) : null;

        JSONArray work;
        StringBuilder stringBuilder = new StringBuilder();
        // The nested object and its array are required. Each array entry contributes two values
        // joined by a separator and closed with a newline. For two entries the result is the
        // prefix, then "a<sep>b\n" and "c<sep>d\n". An empty array leaves only the prefix.
        work = obj.getJSONObject(StringDecoder.decode(new byte[]{}, "")).getJSONArray(StringDecoder.decode(new byte[]{}, ""));
        stringBuilder.append(StringDecoder.decode(new byte[]{}, ""));
        for(int i = 0; i < work.length(); i++){
            // get returns an Object, and append uses its string form, so non-string values are
            // accepted.
            stringBuilder.append(work.getJSONObject(i).get(StringDecoder.decode(new byte[]{}, "")));
            stringBuilder.append(StringDecoder.decode(new byte[]{}, ""));
            stringBuilder.append(work.getJSONObject(i).get(StringDecoder.decode(new byte[]{}, "")));
            stringBuilder.append("\n");
        }
        String info = stringBuilder.toString();

        return new MediaInfo(uri,url,id,label,subtitle,info);
    }

    public GraphRequest.Callback getCallback() {return callback;}

    public interface ProfileListener {
        void onProfileLoaded(MediaInfo profile);
    }
}
