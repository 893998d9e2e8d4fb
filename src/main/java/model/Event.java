package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reported event; toJson gives what goes out as the event's "data".
 */
public interface Event {
    /**
     * Each implementation builds a fresh object on every call.
     */
    JSONObject toJson() throws JSONException;
}
