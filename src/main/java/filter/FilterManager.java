package filter;

import android.text.TextUtils;

import java.util.Map;

/**
 * Decides which logged events are worth sending: a map event needs parameters, a plain event a
 * value.
 */
public class FilterManager {
    private static final FilterManager INSTANCE = new FilterManager();

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    /**
     * The name is not looked at; only a null or empty map is refused.
     */
    public boolean isAllowed(String name, Map<String, Object> params) {
        return params != null && !params.isEmpty();
    }

    /**
     * The key is not looked at; a null or empty value is refused.
     */
    public boolean isAllowedValue(String key, String value) {
        return !TextUtils.isEmpty(value);
    }
}
