package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event whose parameters are given as JSON; null parameters are left out.
 */
public class NormalJsonEvent implements Event {
    private final String name;
    private final JSONObject params;

    public NormalJsonEvent(String name, JSONObject params) {
        this.name = name;
        // Kept by reference, so later changes to params show up in toJson.
        this.params = params;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null name makes put throw JSONException.
        json.put("name", name);
        json.putOpt("params", params);
        return json;
    }
}
