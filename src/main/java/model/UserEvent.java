/*
 * Serializes as an object with name and an integer value, unlike the string value of NormalEvent.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user event: its key and count.
 */
public class UserEvent implements Event {
    private final String name;
    private final int value;

    public UserEvent(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        // Stored as a JSON number, so the data carries 3 rather than "3".
        json.put("value", value);
        return json;
    }
}
