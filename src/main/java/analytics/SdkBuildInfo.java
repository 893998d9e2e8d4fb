/*
 * Holds a version string and a revision number as compile-time constants.
 */
package analytics;

public class SdkBuildInfo {
    public static final String VERSION = "2.0.69";
    public static final int REVISION = 1;
}
