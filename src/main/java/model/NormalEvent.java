/*
 * Serializes as an object with name and value, and UserStatusEvent reuses it unchanged; a null
 * value drops the value key, since JSONObject.put with null removes it.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain key and value.
 */
public class NormalEvent implements Event {
    private final String name;
    private final String value;

    public NormalEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("value", value);
        return json;
    }
}
