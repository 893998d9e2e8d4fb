package model;

import java.util.Map;

import org.json.JSONObject;

/**
 * A named event whose parameters are given as a map; null parameters are left out.
 */
public class NormalMapEvent extends NormalJsonEvent {

    public NormalMapEvent(String name, Map<String, Object> params) {
        // Map values become JSON values, and a null map means no params key.
        super(name, params == null ? null : new JSONObject(params));
    }
}
