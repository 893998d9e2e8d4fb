package model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event whose parameters are given as a map; null parameters are left out.
 */
public class NormalMapEvent implements Event {
    private final String name;
    private final Map<String, Object> params;

    public NormalMapEvent(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
        return json;
    }
}
