/*
 * Holds a single version string as a compile-time constant.
 */
package analytics;

public class SdkVersionsExtra {
    public static final String VERSION = "2.0.7";
}
