package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user status: its key and current value.
 */
public class UserStatusEvent implements Event {
    private final String name;
    private final String value;

    public UserStatusEvent(String name, String value) {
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
