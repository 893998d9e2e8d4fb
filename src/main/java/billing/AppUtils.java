package billing;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

@SuppressLint("ApplySharedPref")
public class AppUtils {
    private static SharedPreferences prefs;

    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + ".android_game", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putFloat(key, value).commit();

    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPrefs(context).getString(key, defaultValue);
    }

    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(displayMetrics.density * dp);
    }

    public static String stripNonAscii(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return "";
        }
        return orig.replaceAll("[^\\u0000-\\u007F]", " ").trim();
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                String networkOperator = activeNetwork.getExtraInfo();
                if (networkOperator != null) {
                    networkOperator = stripNonAscii(networkOperator);
                }
                if (TextUtils.isEmpty(networkOperator)) {
                    return "unknown";
                }
                return networkOperator;
            }
        }
        return "unknown";
    }

    public static boolean isProxy() {
        Properties prop = System.getProperties();
        String httpProxyHost = prop.getProperty("http.proxyHost");
        String httpsProxyHost = prop.getProperty("https.proxyHost");
        String ftpProxyHost = prop.getProperty("ftp.proxyHost");
        String socksProxyHost = prop.getProperty("socksProxyHost");
        if (httpProxyHost != null || httpsProxyHost != null || ftpProxyHost != null || socksProxyHost != null) {
            return true;
        }
        return false;
    }

    public static boolean isVpnActive() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                String intfName = intf.getName();
                if (intfName == null) {
                    intfName = "";
                }
                if (intfName.contains("ppp")
                        || intfName.equals("tun0")
                        || intfName.contains("tap")) {
                    return true;
                }
            }
            return false;
        } catch (SocketException e) {
            Log.e("checkForVPNConnectivity", "getNetworkInterfaces failed.");
            return false;
        }
    }

    public static void disableHiddenApiWarning() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchApp(Context context, String packageName) {
        try {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (i == null) {
                Toast.makeText(context, "This app does not exist", Toast.LENGTH_SHORT).show();
            } else {
                if (packageName.equals("com.whatsapp")) {
                    i.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
                }
                context.startActivity(i);
            }
        } catch (Exception ex) {
            Toast.makeText(context, "This app does not exist", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packagename) {
        boolean ok = false;
        try {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packagename);
            if (i != null) {
                ok = true;
            }
        } catch (Exception e) {
            return false;
        }
        return ok;
    }

    public static String getMetaDataString(Context context, String key) {
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String postRequest(String urlpath, String jsonString) {
        try {
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(jsonString.getBytes());
            outputStream.flush();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String temp = "";
                while ((temp = bufferedReader.readLine()) != null) {
                    builder.append(temp);
                }
                return builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String urlEncode(String txt) {
        if (txt == null || txt.equals("")) {
            return "";
        } else {
            try {
                String utf = new String(txt.getBytes(), "UTF-8");
                return URLEncoder.encode(utf, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static String httpGet(String urlpath) {
        try {
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean rollPercent(double rate) {
        if (rate >= 100)
            return true;
        if (rate <= 0)
            return false;
        return (rate > Math.floor(100 * Math.random()));
    }

    public static boolean isDebug(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
}
