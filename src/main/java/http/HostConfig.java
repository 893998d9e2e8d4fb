package http;

import android.os.Build;

public class HostConfig {

    /** The parameters every request starts with; the caller appends the app version. */
    public static String getCommonParams() {
        // For example, API 33 gives "os=android&osv=33&appv=", ending open for the version.
        return "os=android&osv=" + Build.VERSION.SDK_INT + "&appv=";
    }
}
