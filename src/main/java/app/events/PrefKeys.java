/*
 * Preference key names shared by the tracker, reporter and uid lookup, so each value is written
 * and read under the same key.
 */
package app.events;

public class PrefKeys {
    public static final String URL_PREFIX_KEY = "KEY_URL_PREFIX";
    public static final String UID_KEY = "KEY_UID";
    public static final String MSGID_KEY = "KEY_MSGID";
    public static final String WSS_URL_KEY = "KEY_WSS_URL";
    public static final String APP_PAUSE_TIME_KEY = "KEY_APP_PAUSE_TIME";

}
