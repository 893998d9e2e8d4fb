/*
 * Holds this module's version as a compile-time string constant.
 */
package analytics;

public class ModuleVersionInfo {

    public static final String version = "1.0.16";
}
