/*
 * Holds a single version string as a compile-time constant.
 */
package analytics;

public class SdkVersions {
    public static final String VERSION = "1.0.23";
}
