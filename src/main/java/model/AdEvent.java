/*
 * toJson writes each fixed field under its own key and the four extra strings under numbered keys.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad event: who served it, where, what happened and its eCPM. The four extra strings are
 * optional and left out when null.
 */
public class AdEvent implements Event {
    private final String account;
    private final String network;
    private final String unit;
    private final String eventType;
    private final String sdk;
    private final double ecpm;
    private final String[] extras;

    public AdEvent(String account, String network, String unit, String eventType, String sdk, double ecpm,
                   String str1, String str2, String str3, String str4) {
        this.account = account;
        this.network = network;
        this.unit = unit;
        this.eventType = eventType;
        this.sdk = sdk;
        this.ecpm = ecpm;
        // Kept as an array in argument order so that toJson can number them.
        this.extras = new String[]{str1, str2, str3, str4};
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("network", network);
        json.put("unit", unit);
        json.put("event_type", eventType);
        json.put("sdk", sdk);
        json.put("ecpm", ecpm);
        for (int i = 0; i < extras.length; i++) {
            // Index i goes out under the key str(i+1), so extras[0] becomes str1 and extras[3]
            // becomes str4. putOpt skips a null value, so a missing key means the extra was null.
            json.putOpt("str" + (i + 1), extras[i]);
        }
        return json;
    }
}
