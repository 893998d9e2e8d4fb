/*
 * Groups static helpers for connectivity checks, package queries, guarded activity launches,
 * market and invite intents, whole-stream reading and hex-encoded message digests. Several
 * strings, including the system service name, intent action, URI prefixes and digest algorithm,
 * come from StringDecoder, either at class load or at call time. The two intent builders follow
 * one pattern: optionally require a usable network through isNetworkAvailable, build an intent
 * whose URI is a prefix plus a suffix, then pin it to an activity of marketPackage when one
 * resolves. All digest helpers share the single static MessageDigest created in the static block.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.milenix.two.App;

import strings.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class NetworkUtils {

    /**
     * Package compared against resolved activities in both intent builders and checked by
     * isMarketInstalled; decoded once when the class loads.
     */
    private static String marketPackage = StringDecoder.decode(new byte[] {}, "");
    /**
     * Prefix to which buildInviteIntent appends the user segment; it is public and non-final, so
     * other classes can read or reassign it.
     */
    public static String inviteUriPrefix = StringDecoder.decode(new byte[] {}, "");
    /**
     * Prefix to which getMarketIntent appends the package name, with no encoding of that name.
     */
    private static String marketUriPrefix = StringDecoder.decode(new byte[] {}, "");
    /**
     * Lookup table for appendHexByte: index n in 0..15 gives the lowercase hex digit for that
     * nibble.
     */
    protected static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};
    /**
     * Shared instance for all digest methods; reset, update and digest change its state, so every
     * use goes through the synchronized methods below.
     */
    protected static MessageDigest digest = null;

    /**
     * Requires a non-null active network that reports available, and then some network in the
     * CONNECTED state; the annotation only covers the API 21 calls, which sit behind the SDK check
     * below.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkAvailable(final Context context) {
        // The service name is decoded at call time and the result cast to ConnectivityManager.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(new byte[] {}, ""));
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            } else {
                if (!info.isAvailable()) {
                    return false;
                }
            }
        }
        // From API 21, each Network is inspected and VPN entries are skipped, so a VPN on its own
        // does not count as connectivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if ((info != null) && (info.getType() != ConnectivityManager.TYPE_VPN) && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            // Older releases use the getAllNetworkInfo array, where any connected entry is enough,
            // VPN included.
            NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isNetworkAvailable, this ignores the active network and the VPN type: it returns true
     * as soon as a network reports connected.
     */
    public static boolean isNetworkConnected(Context context) {
        // Below API 21 only the Wi-Fi and mobile legacy type constants are consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)  {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(StringDecoder.decode(new byte[] {}, ""));
            if (connectivityManager != null) {
                NetworkInfo mWiFiNetworkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mMobileNetworkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mWiFiNetworkInfo.isConnected()) {
                    return true;
                }
                if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
                    return true;
                }
                if (mWiFiNetworkInfo.isConnected() && mMobileNetworkInfo.isConnected()) {
                    return false;
                }
                if (mWiFiNetworkInfo.isConnected() && !mMobileNetworkInfo.isConnected()) {
                    return false;
                }
                if (!mWiFiNetworkInfo.isConnected()) {
                    if (mMobileNetworkInfo == null || !mMobileNetworkInfo.isConnected()) {
                        return false;
                    }
                }
            }
        } else {
            // From API 21, any Network whose info is non-null and connected makes the result true.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(StringDecoder.decode(new byte[] {}, ""));
            if (cm != null) {
                Network[] allNetworks = cm.getAllNetworks();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < allNetworks.length; i++) {
                    NetworkInfo mNetworkInfo = cm.getNetworkInfo(allNetworks[i]);
                    if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the package held in marketPackage is installed.
     */
    public static boolean isMarketInstalled(final Context context) {
        return isPackageInstalled(context, marketPackage);
    }

    /**
     * Returns false for a null context or empty name without querying; otherwise getPackageInfo
     * with no flags succeeds only for an installed package, and NameNotFoundException maps to
     * false.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        if ((context == null) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException nne) {
            return false;
        }
    }

    /**
     * Callers must check for null: a missing package, missing resources or a null pointer during
     * creation all yield null instead of an exception.
     */
    public static Context createPackageContext(final Context context, final String packageName) {
        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (NullPointerException npe) {
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        }
        return packageContext;
    }

    /**
     * Returns the first install time in milliseconds since the epoch, or 0 when the package is not
     * installed, after printing the trace.
     */
    public static long getFirstInstallTime(final Context context, final String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        return packageInfo.firstInstallTime;
    }

    /**
     * Ignores a null intent and swallows any exception from startActivity, such as no matching
     * activity, so callers get no sign of failure.
     */
    public static void startActivitySafely(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (final Exception e) {
        }
    }

    /**
     * Same guard as startActivitySafely, but launched through the activity so the result comes
     * back to it with requestCode.
     */
    public static void startActivityForResultSafely(final Activity activity, final Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (final Exception e) {
        }
    }

    /**
     * Always checks the network first, so it returns null when isNetworkAvailable fails.
     */
    public static Intent getInviteIntent(final Context context, final String userId) {
        return buildInviteIntent(context, userId, true);
    }

    /**
     * Returns null only when checkNetworkAvailable is set and isNetworkAvailable fails; otherwise
     * an intent is always returned.
     */
    public static Intent getMarketIntent(final Context context, final String packageName,
                                         boolean checkNetworkAvailable) {
        if (checkNetworkAvailable && !isNetworkAvailable(context)) {
            return null;
        }
        Intent intent = new Intent(StringDecoder.decode(new byte[] {}, ""),
                Uri.parse(marketUriPrefix + packageName));
        // NEW_TASK lets a non-activity context launch it; CLEAR_TOP and RESET_TASK_IF_NEEDED reuse
        // and reset an existing task of the target instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The first resolved activity of marketPackage makes the intent explicit; if none matches,
        // the intent stays implicit and the system picks the handler.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (TextUtils.equals(info.activityInfo.applicationInfo.packageName, marketPackage)) {
                intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                break;
            }
        }
        return intent;
    }

    public static Intent buildInviteIntent(final Context context, final String userId,
                                           boolean checkNetworkAvailable) {
        if (checkNetworkAvailable && !isNetworkAvailable(context)) {
            return null;
        }
        final String pkg = context.getPackageName();

        // Drops the first four characters and turns dots into underscores, for example
        // com.example.app gives example.app and then example_app; names of four characters or
        // fewer are kept whole.
        String packageSuffix = (pkg.length() > 4) ? pkg.substring(4, pkg.length()) : pkg;
        packageSuffix = packageSuffix.replace('.', '_');

        // Defaults to the bare package name; it is replaced only when userId is non-empty and
        // differs from the package name, becoming userId, a decoded separator and the suffix, plus
        // another decoded separator and App.INVITE_CODE when that code is non-empty.
        String user = context.getPackageName();
        if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, context.getPackageName())) {
            user = userId + StringDecoder.decode(new byte[] {}, "") + packageSuffix;
            if (!TextUtils.isEmpty(App.INVITE_CODE)) {
                user = user + StringDecoder.decode(new byte[] {}, "") + App.INVITE_CODE;
            }
        }

        // Same intent construction, flags and market pinning as getMarketIntent, with the URI
        // built from inviteUriPrefix and the user segment.
        Intent intent = new Intent(StringDecoder.decode(new byte[] {}, ""),
                Uri.parse(inviteUriPrefix + user));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (TextUtils.equals(info.activityInfo.applicationInfo.packageName, marketPackage)) {
                intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                break;
            }
        }
        return intent;
    }

    /**
     * Reads the whole stream with the platform default charset in 1024-char chunks; a read error
     * ends reading and returns what was gathered so far, and the readers are closed in every case.
     */
    public static String readStreamToString(final InputStream stream) {
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder("");
        try {
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; a zero-length read also stops
            // it.
            while ((len = bufferedReader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
        } catch (IOException e) {
        } finally {
            try {
                bufferedReader.close();
                inputStreamReader.close();
            } catch (IOException e) {
            }
        }
        return builder.toString();
    }

    static {
        // Runs once at class load; if the decoded algorithm is unavailable the trace is printed
        // and digest stays null for every later call.
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode(new byte[] {}, ""));
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
    }

    /**
     * Returns a string that is a hex-encoded digest of the given string.
     */
    public static String digestString(String s) {
        // Encodes with the platform default charset, so the digest of non-ASCII text depends on
        // the device default.
        return digestBytes(s.getBytes());
    }

    /**
     * Returns true if the digest of the given string matches the given digest string.
     */
    public static boolean digestMatches(String s, String expectedDigest) {
        // Compares case-sensitively against the lowercase hex built here, so an uppercase expected
        // digest never matches.
        return digestString(s).equals(expectedDigest);
    }

    /**
     * Returns the digest of the given file as a hex-encoded string.
     */
    public static synchronized String digestFile(File file) throws IOException {
        // Reset first so leftovers from an earlier update interrupted by an exception cannot mix
        // into this hash.
        digest.reset();
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closed even when a read throws, and that IOException then reaches the caller.
            fis.close();
        }
        // digest() returns the hash and resets the instance; toHexString turns each byte into two
        // characters.
        return toHexString(digest.digest());
    }

    /**
     * Returns the digest of the given bytes as a hex-encoded string.
     */
    public static synchronized String digestBytes(byte[] bytes) {
        digest.reset();
        digest.update(bytes);
        return toHexString(digest.digest());
    }

    private static String toHexString(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int start, int len) {
        // Capacity is two characters per byte in the range.
        StringBuffer retval = new StringBuffer(len * 2);
        int stop = start + len;
        for (int i = start; i < stop; i++) {
            appendHexByte(bytes[i], retval);
        }
        return retval.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking with 0xf0 before the shift keeps sign extension out: for b = -1 (0xff), (b &
        // 0xf0) >> 4 is 15, giving 'f', and b & 0x0f is 15, so the byte becomes ff.
        char high = hexDigits[(b & 0xf0) >> 4];
        char low = hexDigits[b & 0x0f];
        buf.append(high);
        buf.append(low);
    }
}
