/*
 * Reads facts about the running app and device for the event reporter: the APK's zip comment, OS
 * release, default language, version name and code, package name and the debuggable flag. The
 * version lookups go through getPackageInfo, which asks the PackageManager about this package with
 * no flags. Failures are logged or swallowed and replaced by a fallback value rather than thrown.
 */
package app.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

class AppInfo {
    /**
     * Opens the installed APK at the package code path as a zip archive and returns its archive
     * comment. Below KitKat, or when opening fails, the fixed fallback string is returned instead.
     */
    public static String getApkComment(Context context) {
        File file = new File(context.getPackageCodePath());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try (ZipFile apkFile = new ZipFile(file)) {
                    return apkFile.getComment();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    public static String getOsRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * On P and newer the long version code is converted to int through its decimal string. Any
     * exception, including one from the lookup, leaves the result at 0.
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                code = Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
            } else {
                code = getPackageInfo(context).versionCode;
            }
        } catch (Exception e) {
        }
        return code;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns null when the PackageManager reports this package name as not found.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isDebug(Context context) {
        // True only when the FLAG_DEBUGGABLE bit is set in the application flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
