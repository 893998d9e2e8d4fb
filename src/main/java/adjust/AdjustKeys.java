/*
 * Declares two string constants used as storage keys.
 */
package adjust;

public class AdjustKeys {
    public static final String NETWORK_KEY = "KEY_ADJUST_NETWORK";
    public static final String NO_ORGANIC_NETWORK_KEY =  "KEY_ADJUST_NO_ORGANIC_NETWORK";
}
